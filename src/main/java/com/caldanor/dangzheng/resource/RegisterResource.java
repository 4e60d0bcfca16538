/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.caldanor.dangzheng.resource;

public class RegisterResource {

}
