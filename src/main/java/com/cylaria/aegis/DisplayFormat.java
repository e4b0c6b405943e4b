/*
 * An empty public class with no fields or methods.
 */
package com.cylaria.aegis;

public class DisplayFormat {

}
