/*
 * Declares a Unix group as a Principal, exposing its name, gid and users.
 */
package eu.elsavel.unix.user;

import java.security.Principal;

public interface UnixGroupEntity extends Principal
{
	public String getGroupname();
	public int getGid();
	
	
	public UnixUserEntity[] getUsers();
}
