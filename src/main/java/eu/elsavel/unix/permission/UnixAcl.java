package eu.elsavel.unix.permission;

import eu.elsavel.unix.user.UnixUserEntity;

/**
 * A UnixAcl by default denies the access for every entity. You have to specify explicite why an entity could access something.
 *
 */
public interface UnixAcl
{
	/**
	 * Returns true only for an entity explicitly granted access; everything else gets false.
	 */
	public boolean access(UnixUserEntity entity);
}
