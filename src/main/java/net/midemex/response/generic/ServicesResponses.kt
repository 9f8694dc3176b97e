/*
 * Gson targets for the payment, card, position, push registration, message and survey answers.
 * StatusResult is shared by four answers; ServiceCallback treats status "1" as success and passes
 * data on.
 */
package net.midemex.response.generic

import net.midemex.model.CreditCardModel
import net.midemex.model.PaymentMethod
import net.midemex.model.SurveyModel

/**
 * data may be absent; ServiceCallback then passes "" in its place.
 */
class StatusResult(val status: String, val msg: String, val data: String? = null)

class PaymentsResponse(val paymentsResult: ArrayList<PaymentMethod>)
class CardsResponse(val cardsResult: ArrayList<CreditCardModel>)
class SaveCardResponse(val saveCardResult: StatusResult)
class ReplyPositionResponse(val replyPositionResult: StatusResult)
class RegisterIdResponse(val registerIdResult: StatusResult)
/**
 * Messages are loose key-value maps, not a typed model.
 */
class MessagesResponse(val messagesResult: ArrayList<Map<String, Any?>>)
class SurveyResponse(val surveyResult: ArrayList<SurveyModel>)
class SetSurveyResponse(val setSurveyResult: StatusResult)
