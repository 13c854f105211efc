/*
 * Declares TaskOwner, an interface with no members.
 */
package owner

interface TaskOwner
