package app.roles

/** A role that can be assigned to a user of an organization. */
class Role
