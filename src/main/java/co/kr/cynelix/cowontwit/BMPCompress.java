/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package co.kr.cynelix.cowontwit;

public class BMPCompress {
}
