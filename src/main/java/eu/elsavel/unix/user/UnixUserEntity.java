/*
 * Declares a Unix user as a Principal, exposing its name, uid, default group and all groups as
 * objects, names or gids.
 */
package eu.elsavel.unix.user;

import java.security.Principal;

public interface UnixUserEntity extends Principal
{
	public String getUsername();
	public int getUid();
	
	public String getDefaultGroupname();
	public int getDefaultGroupGid();
	public UnixGroupEntity getDefaultGroup();
	
	
	public UnixGroupEntity[] getUnixGroups();
	
	public String[] getUnixGroupNames();
	public int[] getUnixGids();
}
