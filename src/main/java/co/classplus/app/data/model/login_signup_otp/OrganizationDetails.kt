package co.classplus.app.data.model.login_signup_otp

/** The organization the app is set up for. */
class OrganizationDetails(val name: String?, val code: String?)
