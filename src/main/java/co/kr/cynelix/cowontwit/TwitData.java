/*
 * Keeps id and pw in static fields, null until assigned.
 */
package co.kr.cynelix.cowontwit;

public class TwitData {
	static	String id = null;
	static	String pw = null;
}
