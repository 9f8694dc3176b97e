package net.midemex.ui.completed

// CompletedActivity calls the presenter's properties in their Java form.
fun CompletedPresenter<*>.setInitialDate(date: String) { initialDate = date }
fun CompletedPresenter<*>.setFinalDate(date: String) { finalDate = date }
fun CompletedPresenter<*>.getInitialDate() = initialDate
fun CompletedPresenter<*>.getFinalDate() = finalDate
fun CompletedPresenter<*>.setStatus(status: String) { this.status = status }
