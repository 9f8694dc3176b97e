package net.midemex.response.generic

/**
 * The envelope of a web-service answer: body.<operation>Response.<operation>Result. Only the
 * answered operation's member is filled; a missing one is null (Gson fills these classes).
 */
class GenericResponseEnvelope(val body: GenericResponseBody)

class GenericResponseBody(
    // Start and menu
    val menuResponse: MenuResponse,
    val parametrosResponse: ParametrosResponse,
    // Main screen and map
    val categoryResponse: CategoryResponse,
    val routeValueResponse: RouteValueResponse,
    val vehicleResponse: VehicleResponse,
    val vehiclesResponse: VehiclesResponse,
    // Login, register, validation and forgotten password
    val loginResponse: LoginResponse,
    val loginAnonymousResponse: LoginAnonymousResponse,
    val loginDataResponse: LoginDataResponse,
    val getCountriesResponse: GetCountriesResponse,
    val forgotResponse: ForgotResponse,
    // Authorizations, profile and accredited network
    val autorizationsResponse: AutorizationsResponse,
    val loadPersonalDataResponse: LoadPersonalDataResponse,
    val savePersonalDataResponse: SavePersonalDataResponse,
    val saveImageProfileResponse: SaveImageProfileResponse,
    val changePasswordResponse: ChangePasswordResponse,
    val changePasswordPortalResponse: ChangePasswordPortalResponse,
    val deleteAccountResponse: DeleteAccountResponse,
    val networkContactResponse: NetworkContactResponse,
    // Address search and classificators
    val getGPDResponse: GetGPDResponse,
    val listFieldsResponse: ListFieldsResponse,
    val getListRideFieldsResponse: GetListRideFieldsResponse,
    // Rides, details and rating
    val completedResponse: CompletedResponse,
    val ridesResponse: RidesResponse,
    val scheduledRidesResponse: ScheduledRidesResponse,
    val rideDetailsResponse: RideDetailsResponse,
    val rideActivityResponse: RideActivityResponse,
    val cancelRideResponse: CancelRideResponse,
    val ratingOptionsResponse: RatingOptionsResponse,
    val saveRatingResponse: SaveRatingResponse,
    // Payments, location, chat, messages and surveys
    val paymentsResponse: PaymentsResponse,
    val cardsResponse: CardsResponse,
    val saveCardResponse: SaveCardResponse,
    val replyPositionResponse: ReplyPositionResponse,
    val registerIdResponse: RegisterIdResponse,
    val messagesResponse: MessagesResponse,
    val surveyResponse: SurveyResponse,
    val setSurveyResponse: SetSurveyResponse,
)
