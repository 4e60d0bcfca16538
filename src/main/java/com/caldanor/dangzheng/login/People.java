package com.caldanor.dangzheng.login;

/**
 * A row of the people table: the avatar number (flag) kept for a user's display name.
 */
public class People
{
	/**
	 * The avatar number is kept as text. RegisteActivity turns it into the drawable name "people"
	 * + number.
	 */
	private String flag;
	
	private String name;

	public String getFlag()
	{
		return flag;
	}

	public void setFlag(String flag)
	{
		this.flag = flag;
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
