/*
 * Paints a header strip with a background image, a logo, an optional label, the current hours and
 * minutes at the right edge, and an extra icon when AppConfig.touchMode is 1. The zone mode is
 * cached from AppConfig.timeZoneChoice. refreshIfChanged detects when that global changes and
 * rebuilds the calendar. paint calls formatTime, which rebuilds the calendar again, so the time
 * shown is always the time of painting.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

public final class ClockTitleBar extends BaseWidget
{
	private String timeText = "";
	private String label;
	private int labelX;
	private int iconY;
	private int lastZoneMode;
	private TimeZone timeZone;
	private Calendar calendar;
	
	public ClockTitleBar(Rect area, String text)
	{
		super(area);
		label = text;
		lastZoneMode = AppConfig.timeZoneChoice;
		// The logo is drawn 5 px in from the left, so the label starts 3 px past its right edge; a
		// 16 px logo gives labelX 24.
		labelX = AppConfig.logoImage.getWidth() + 8;
		// Centres the logo vertically: a 30 px bar with a 16 px logo gives iconY 7.
		iconY = (height - AppConfig.logoImage.getHeight()) / 2;
		setTimeZoneMode(lastZoneMode);
	}
	

	/**
	 * Adopts the new global choice and returns true at most once per change, so callers repaint
	 * only when the zone switched.
	 */
	public final boolean refreshIfChanged()
	{
		if(lastZoneMode != AppConfig.timeZoneChoice)
		{
			lastZoneMode = AppConfig.timeZoneChoice;
			setTimeZoneMode(lastZoneMode);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Mode 1 is GMT shifted eight hours, 2 is the device zone, 3 is GMT, and anything else is the
	 * GMT+8 zone. The calendar holds the time of this call, so formatTime rebuilds it on every
	 * call in the mode last set.
	 */
	public final void setTimeZoneMode(int mode)
	{
		lastZoneMode = mode;
		switch(mode)
		{
		case 1:
			// GMT calendar shifted forward by eight hours
			timeZone = TimeZone.getTimeZone("GMT");
			calendar = Calendar.getInstance(timeZone);
			calendar.setTime(new Date(System.currentTimeMillis() + 28800000L));
			break;
		case 2:
			// Only the calendar is replaced here; timeZone keeps whatever zone an earlier call
			// set.
			calendar = Calendar.getInstance();
			break;
		case 3:
			timeZone = TimeZone.getTimeZone("GMT");
			calendar = Calendar.getInstance(timeZone);
			break;
		default:
			timeZone = TimeZone.getTimeZone("GMT+8");
			calendar = Calendar.getInstance(timeZone);
		}
		
	}

	public final void setLabel(String text)
	{
		label = text;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final void paint(Graphics graphics)
	{
		graphics.setFont(AppConfig.uiFont);
		graphics.setClip(x, y, width, height);
		// Anchor 20 is TOP|LEFT, and 24 below is TOP|RIGHT, from the MIDP Graphics constants.
		graphics.drawImage(AppConfig.titleBarImage, x, y, 20);
		graphics.drawImage(AppConfig.logoImage, 5 + x, iconY + y, 20);
		if(label != null)
		{
			graphics.setColor(0);
			// Narrows the clip by six digit widths so a long label stops short of the
			// right-aligned time.
			graphics.setClip(x, y, width - AppConfig.digitCharWidth * 6, height);
			graphics.drawString(label, labelX + x, y + (height - AppConfig.fontHeight) / 2, 20);
		}
		timeText = formatTime();
		graphics.setColor(0);
		graphics.setClip(x, y, width, height);
		graphics.drawString(timeText, (x + width) - 5, y + (height - AppConfig.fontHeight) / 2, 24);
		if(AppConfig.touchMode == 1)
			graphics.drawImage(AppConfig.touchIcon, x + width - 10 - AppConfig.digitCharWidth * 7, y + (height - AppConfig.fontHeight) / 2, 20);
		// Restores a full-screen clip for whatever paints next.
		graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
	}
	
	public final String formatTime()
	{
		// Calendar.getInstance captures the time of its creation, so the calendar is rebuilt
		// before the hour and minute are read.
		setTimeZoneMode(lastZoneMode);
		String hours;
		// Hours and minutes are zero-padded; for example 9:05 becomes "09:05".
		if((hours = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))).length() < 2)
			hours = (new StringBuffer("0")).append(hours).toString();
		
		String minutes;
		if((minutes = Integer.toString(calendar.get(Calendar.MINUTE))).length() < 2)
			minutes = (new StringBuffer("0")).append(minutes).toString();
		
		return (new StringBuffer(String.valueOf(hours))).append(":").append(minutes).toString();
	}
	
	public final void releaseImages(){}
}
