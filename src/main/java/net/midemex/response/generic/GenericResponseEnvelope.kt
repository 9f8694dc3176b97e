package net.midemex.response.generic

/**
 * The envelope of a web-service answer: body.<operation>Response.<operation>Result. Only the
 * answered operation's member is filled; a missing one is null (Gson fills these classes).
 */
class GenericResponseEnvelope(val body: GenericResponseBody)

class GenericResponseBody(
    // issue 2/3 (start, menu)
    val menuResponse: MenuResponse,
    val parametrosResponse: ParametrosResponse,
    // issue 4/5 (main screen, map)
    val categoryResponse: CategoryResponse,
    val routeValueResponse: RouteValueResponse,
    val vehicleResponse: VehicleResponse,
    val vehiclesResponse: VehiclesResponse,
    // issue 6/7/8/9 (login, register, validation, forgot)
    val loginResponse: LoginResponse,
    val loginAnonymousResponse: LoginAnonymousResponse,
    val loginDataResponse: LoginDataResponse,
    val getCountriesResponse: GetCountriesResponse,
    val forgotResponse: ForgotResponse,
    // issue 10/11/17/18 (company, authorizations, network, profile)
    val autorizationsResponse: AutorizationsResponse,
    val loadPersonalDataResponse: LoadPersonalDataResponse,
    val savePersonalDataResponse: SavePersonalDataResponse,
    val saveImageProfileResponse: SaveImageProfileResponse,
    val changePasswordResponse: ChangePasswordResponse,
    val changePasswordPortalResponse: ChangePasswordPortalResponse,
    val deleteAccountResponse: DeleteAccountResponse,
    val networkContactResponse: NetworkContactResponse,
    // issue 12/19 (address search, classificators)
    val getGPDResponse: GetGPDResponse,
    val listFieldsResponse: ListFieldsResponse,
    val getListRideFieldsResponse: GetListRideFieldsResponse,
    // issue 13/14/15 (rides, details, rating)
    val completedResponse: CompletedResponse,
    val ridesResponse: RidesResponse,
    val scheduledRidesResponse: ScheduledRidesResponse,
    val rideDetailsResponse: RideDetailsResponse,
    val rideActivityResponse: RideActivityResponse,
    val cancelRideResponse: CancelRideResponse,
    val ratingOptionsResponse: RatingOptionsResponse,
    val saveRatingResponse: SaveRatingResponse,
    // issue 16/20/21/22 (payments, location, chat, messages)
    val paymentsResponse: PaymentsResponse,
    val cardsResponse: CardsResponse,
    val saveCardResponse: SaveCardResponse,
    val replyPositionResponse: ReplyPositionResponse,
    val registerIdResponse: RegisterIdResponse,
    val messagesResponse: MessagesResponse,
    val surveyResponse: SurveyResponse,
    val setSurveyResponse: SetSurveyResponse,
)
