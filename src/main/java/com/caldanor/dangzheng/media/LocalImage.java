/*
 * One grid slot: a picture's file path, or the add button.
 */
package com.caldanor.dangzheng.media;

import java.io.Serializable;

public class LocalImage implements Serializable
{
	private static final long serialVersionUID = 7464265664077516662L;

	public String path;
	
	public boolean isAddButton = false;
}
