/*
 * Serializable holder for one image's small and larger URLs and a type string, with plain getters
 * and setters and no checks.
 */
package com.caldanor.dangzheng.media;

import java.io.Serializable;

public class Image implements Serializable
{
	/**
	 * A fixed id keeps serialized forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 769429113206548912L;

	private String smallImageUrl;
	
	private String largerImageUrl;
	
	private String type;

	public String getSmallImageUrl()
	{
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl)
	{
		this.smallImageUrl = smallImageUrl;
	}

	public String getLargerImageUrl()
	{
		return largerImageUrl;
	}

	public void setLargerImageUrl(String largerImageUrl)
	{
		this.largerImageUrl = largerImageUrl;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
