package app.login.organization

import app.roles.Role
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails

/**
 * Only declares the contract; what makes a code valid is left to each implementation.
 */
interface OrganizationManager {

    /**
     * @param code code to check
     */
    fun isValidCode(code: String): Boolean

    /**
     * The return type is nullable, so callers must handle a null result instead of assuming
     * details are present.
     */
    fun getOrganizationDetails(): OrganizationDetails?

    /**
     * @param organizationCode code of the organization to select
     */
    fun selectOrganization(organizationCode: String)

    /**
     * Assign [roles] to the identifier [entityId]
     *
     * @param roles to assign
     */
    fun assignRoles(entityId: Int, vararg roles: Role)

    /**
     * @param roleIdentifiers identifiers of the roles to look up
     */
    fun lookupRoles(vararg roleIdentifiers: String): Array<Role>

}
