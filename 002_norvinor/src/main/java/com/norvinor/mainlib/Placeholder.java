/*
 * Empty public class in this package, with no fields or methods.
 */
package com.norvinor.mainlib;

public class Placeholder {

}
