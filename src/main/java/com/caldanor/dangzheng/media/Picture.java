/*
 * Holds one post with its title, description, review flag and reject text, plus its list of Image
 * objects, filled through setters. setImages accepts only an ArrayList while getImages hands it
 * back as a List; images stay null until set.
 */
package com.caldanor.dangzheng.media;

import java.util.ArrayList;
import java.util.List;

/**
 * One piker post: title, description, review status (checkflag) with its reject text (check) and
 * its images.
 */
public class Picture
{
	private String id;
	
	private String title;
	
	private String description;
	
	private String checkflag;
	
	private String check;
	
	private List<Image> images;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getCheckflag()
	{
		return checkflag;
	}

	public void setCheckflag(String checkflag)
	{
		this.checkflag = checkflag;
	}

	public String getCheck()
	{
		return check;
	}

	public void setCheck(String check)
	{
		this.check = check;
	}

	public List<Image> getImages()
	{
		return images;
	}

	public void setImages(ArrayList<Image> images)
	{
		this.images = images;
	}
}
