// Stand-in for the support library's notification builder: it hands on to the framework's builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class av {
	private final Notification.Builder builder;

	public av(Context p1)
	{
		builder = new Notification.Builder(p1);
	}

	// content title
	public av a(CharSequence p1)
	{
		builder.setContentTitle(p1);
		return this;
	}

	// content text
	public av b(CharSequence p1)
	{
		builder.setContentText(p1);
		return this;
	}

	// small icon
	public av a(int p1)
	{
		builder.setSmallIcon(p1);
		return this;
	}

	// ongoing
	public av a(boolean p1)
	{
		builder.setOngoing(p1);
		return this;
	}

	// content intent
	public av a(PendingIntent p1)
	{
		builder.setContentIntent(p1);
		return this;
	}

	public Notification a()
	{
		return builder.build();
	}
}
