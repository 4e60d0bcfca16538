package com.caldanor.dangzheng.login;

/**
 * A row of the people table: the avatar number (flag) kept for a user's display name.
 */
public class People
{
	private String flg;
	
	private String name;

	public String getFlg()
	{
		return flg;
	}

	public void setFlg(String flg)
	{
		this.flg = flg;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
