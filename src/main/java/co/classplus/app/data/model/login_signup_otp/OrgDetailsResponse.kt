package co.classplus.app.data.model.login_signup_otp

/** The server's answer to the org details call: {"data": {...}}. */
class OrgDetailsResponse(val data: OrganizationDetails?)
