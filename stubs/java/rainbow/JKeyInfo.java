/*
 * Stand-in for the key vendor's JKeyInfo class, which is not available here. It is only the
 * holder named in the signature of SentinelSuperpro.RNBOsproGetKeyInfo; nothing calls that method,
 * so it has no members.
 */
package rainbow;

public class JKeyInfo
{
}
