/*
 * Base for server tasks; holds the Context shared by subclasses.
 */
package net.quatalio.n4ds.client.task;

import net.quatalio.n4ds.client.Context;

public abstract class N4dsTask
{
	protected Context context;
	public N4dsTask(Context context)
	{
		this.context = context;
	}
}
