package com.caldanor.dangzheng.media;

/**
 * Holds the picture bottom background resource id and two title arrays; the array fields are
 * public as well as exposed through getters and setters.
 */
public class MediaResource
{
	private int pictureBottomBg;
	
	public String[] paiKeBoKeFragmetTitles;
	public String[] sheQingMinYiFragmentTitles;
		
	public int getPictureBottomBg()
	{
		return pictureBottomBg;
	}

	public void setPictureBottomBg(int pictureBottomBg)
	{
		this.pictureBottomBg = pictureBottomBg;
	}
	
	public String[] getPaiKeBoKeFragmetTitles()
	{
		return paiKeBoKeFragmetTitles;
	}
	
	public void setPaiKeBoKeFragmetTitles(String[] paiKeBoKeFragmetTitles)
	{
		this.paiKeBoKeFragmetTitles = paiKeBoKeFragmetTitles;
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
