/*
 * Holds a picture bottom background resource id and two arrays of fragment titles, stored and
 * returned as given through plain accessors.
 */
package com.caldanor.dangzheng.media;

public class MediaResource
{
	private int pictureBottomBg;
	
	/**
	 * These arrays are public too, so direct field access and the accessors reach the same array
	 * objects.
	 */
	public String[] paiKeBoKeFragmentTitles;
	public String[] sheQingMinYiFragmentTitles;
		
	public int getPictureBottomBg()
	{
		return pictureBottomBg;
	}

	public void setPictureBottomBg(int pictureBottomBg)
	{
		this.pictureBottomBg = pictureBottomBg;
	}
	
	public String[] getPaiKeBoKeFragmentTitles()
	{
		return paiKeBoKeFragmentTitles;
	}
	
	public void setPaiKeBoKeFragmentTitles(String[] paiKeBoKeFragmentTitles)
	{
		this.paiKeBoKeFragmentTitles = paiKeBoKeFragmentTitles;
	}

	public String[] getSheQingMinYiFragmentTitles()
	{
		return sheQingMinYiFragmentTitles;
	}

	public void setSheQingMinYiFragmentTitles(String[] sheQingMinYiFragmentTitles)
	{
		this.sheQingMinYiFragmentTitles = sheQingMinYiFragmentTitles;
	}
}
