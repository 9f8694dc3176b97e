/*
 * Shows a chat with one counterpart and sends text through ConnectXmpp. The companion keeps the
 * latest instance, plus an active flag that is true only between onResume and onPause, so other
 * code can push incoming messages into insertMessage. insertMessage always works on the UI thread,
 * and a received message switches the reply target to its sender. send runs the network call on a
 * worker thread and shows the message only when ConnectXmpp.send returns true.
 */
package net.midemex.ui.chat

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.concurrent.thread
import net.midemex.R
import net.midemex.databinding.ActivityChatBinding
import net.midemex.model.ChatModel
import net.midemex.service.ConnectXmpp

/**
 * The chat with the driver (extra "jid"; else replies go to the last sender); it opens with the
 * extra "message" shown.
 */
class ChatActivity : AppCompatActivity() {
    lateinit var binding: ActivityChatBinding
    private var to = ""

    companion object {
        /**
         * Set in onCreate; calling getInstance before any ChatActivity was created throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: ChatActivity
        var active = false
        fun getInstance(): ChatActivity = instance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.chat)
        }
        to = intent.getStringExtra("jid") ?: ""
        binding.btnSend.setOnClickListener { send() }
        (intent.getSerializableExtra("message") as? ChatModel)?.let { insertMessage(it) }
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    private fun send() {
        val text = binding.edtMessage.text.toString().trim()
        // Without a jid extra or a received message, to stays empty and sending does nothing.
        if (text.isEmpty() || to.isEmpty()) return
        binding.edtMessage.setText("")
        // target captures to now, so an incoming message that changes the reply target while the
        // worker runs does not redirect this message.
        val target = to
        thread {
            if (ConnectXmpp.send(target, text)) insertMessage(ChatModel(target, text, true))
        }
    }

    fun insertMessage(chatModel: ChatModel) {
        runOnUiThread {
            if (!chatModel.mine) to = chatModel.from
            val view = TextView(this)
            view.text = chatModel.message
            view.gravity = if (chatModel.mine) Gravity.END else Gravity.START
            binding.messages.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            binding.scroll.post { binding.scroll.fullScroll(android.view.View.FOCUS_DOWN) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
