/*
 * A settings screen whose content is chosen by its page id: 920 is the main menu, 921 to 925 each
 * show one single-choice list preselected from AppConfig, and 926 shows update information. enter
 * builds the widgets for the page. On a confirm message, handleEvent either opens a sub-page from
 * the menu or stores the chosen option and closes the screen. Stored choices are 1-based list
 * indexes, kept both in AppConfig fields and in the "dazhihui" record store under a key per
 * setting.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends BaseScreen
{
	private ClockTitleBar titleBar;
	private ConfirmBar buttonBar;
	private ListBox optionList;
	private ScrollTextList messageBox;
	private String[] menuTitles;
	private int[] pageIds;
	private String[] machineRoomNames;
	private String[] gprsApnNames;
	private String[] timeZoneNames;
	private String[] fontNames;
	private String[] touchNames;
	
	public SettingsScreen(int screenId)
	{
		super(screenId);
		menuTitles = new String[]{"机房选择", "联网选择", "手机时区", "手机字体", "触摸功能", "软件升级", "功能简介"};
		// Menu item i opens the page with id pageIds[i], so item 0 opens 921. The seventh
		// title has no entry here and is handled separately in handleEvent.
		pageIds = new int[]{921, 922, 923, 924, 925, 926};
		machineRoomNames = new String[]{"移动机房", "电信机房", "联通机房"};
		gprsApnNames = new String[]{"移动互连网（CMNET）", "移动梦网（CMWAP）", "电信WAP（CTWAP）"};
		timeZoneNames = new String[]{"正八区", "手机默认", "格林威治"};
		fontNames = new String[]{"默认字体", "大字体", "小字体"};
		touchNames = new String[]{"开启触摸功能", "关闭触摸功能"};
	}
	
	public final void enter()
	{
		this.buttonBar = new ConfirmBar(1000, AppConfig.footerArea, "选择", "返回");
		addAndFocus(this.buttonBar);
		// Kept in the inherited task field as well as added as a component.
		this.task = new LoadingIndicator();
		addComponent(this.task);
		switch(pageId)
		{
		case 920:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "系统设定");
			this.optionList = new ListBox(1000, AppConfig.dialogArea);
			this.optionList.setNumbered(true);
			this.optionList.setMode(1);
			this.optionList.addItems(this.menuTitles);
			addAndFocus(this.optionList);
			break;
		case 921:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "机房选择");
			this.optionList = new ListBox(1000, AppConfig.dialogArea);
			this.optionList.setNumbered(true);
			this.optionList.setMode(32);
			this.optionList.addItems(this.machineRoomNames);
			// Choices are stored 1-based while list indexes are 0-based, so serverChoice 2
			// preselects the second entry; every list page below uses the same shift.
			this.optionList.selectIndex(AppConfig.serverChoice - 1);
			addAndFocus(this.optionList);
			break;
		case 922:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "联网选择");
			this.optionList = new ListBox(1000, AppConfig.dialogArea);
			this.optionList.setNumbered(true);
			this.optionList.setMode(32);
			this.optionList.addItems(this.gprsApnNames);
			this.optionList.selectIndex(AppConfig.networkChoice - 1);
			addAndFocus(this.optionList);
			break;
		case 923:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "手机时区");
			this.optionList = new ListBox(1000, AppConfig.dialogArea);
			this.optionList.setNumbered(true);
			this.optionList.setMode(32);
			// append the current time of each zone mode to its label
			ClockTitleBar clock = new ClockTitleBar(AppConfig.dialogArea, "");
			for(int i = 0; i < this.timeZoneNames.length; ++i)
			{
				// List index i maps to zone mode i + 1, the same 1-based numbering stored in
				// timeZoneChoice, so index 0 shows the shifted-GMT time.
				clock.setTimeZoneMode(i + 1);
				// Overwrites this screen's own label array in place with the suffixed text.
				this.timeZoneNames[i] = (new StringBuffer(String.valueOf(this.timeZoneNames[i]))).append("[").append(clock.formatTime()).append("]").toString();
			}
			
			this.optionList.addItems(this.timeZoneNames);
			this.optionList.selectIndex(AppConfig.timeZoneChoice - 1);
			addAndFocus(this.optionList);
			break;
		case 924:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "手机字体");
			this.optionList = new ListBox(1000, AppConfig.dialogArea);
			this.optionList.setNumbered(true);
			this.optionList.setMode(32);
			this.optionList.addItems(this.fontNames);
			this.optionList.selectIndex(AppConfig.fontChoice - 1);
			addAndFocus(this.optionList);
			break;
		case 925:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "触摸功能");
			this.optionList = new ListBox(1000, AppConfig.dialogArea);
			this.optionList.setNumbered(true);
			this.optionList.setMode(32);
			this.optionList.addItems(this.touchNames);
			this.optionList.selectIndex(AppConfig.touchMode - 1);
			addAndFocus(this.optionList);
			break;
		case 926:
			this.titleBar = new ClockTitleBar(AppConfig.headerArea, "软件升级");
			this.messageBox = new ScrollTextList(1000, "", AppConfig.dialogArea);
			// The built-in version is 5.0. Any other latestVersion is presented as a newer version,
			// and downloadUrl is its download address.
			if (AppConfig.latestVersion.equals("5.0"))
				this.messageBox.setText("您当前版本为:5.0! \n您的版本是最新版本!");
			else
				this.messageBox.setText((new StringBuffer("您当前版本为:5.0。\n系统有更新版本:")).append(AppConfig.latestVersion).append("\n点\"选择\"键后自动更新。").toString());
			addAndFocus(this.messageBox);
			break;
		default:
			break;
		}
		// Added after the page widgets, so the title bar is the last component added.
		addComponent(this.titleBar);
	}
	
	public final void paintContent(Graphics graphics)
	{
		super.paintContent(graphics);
	}
	
	public final void paintOverlay(Graphics graphics)
	{
		super.paintOverlay(graphics);
		// refreshIfChanged returns true only when AppConfig.timeZoneChoice changed since the last
		// check, so the title redraws right after a new time-zone choice.
		if(this.titleBar != null && this.titleBar.refreshIfChanged())
			this.titleBar.paint(graphics);
		
	}
	
	public final void handleEvent(Message message)
	{
		// Types 1006 and 1007 confirm the current choice and 1008 closes the screen; any other
		// type is ignored.
		if(message.getType() == 1007 || message.getType() == 1006)
		{
			RecordStoreStorage storage = new RecordStoreStorage("dazhihui");
			switch(pageId)
			{
			case 920:
				// Index 6 is the seventh title, which has no pageIds entry; it opens a prompt
				// screen for a web page whose address is built from AppConfig.screenClass instead
				// of a settings page.
				if(this.optionList.getSelectedIndex() == 6)
					canvas.pushScene(new PromptScreen(6000, (new StringBuffer("http://news.example/wap/")).append(AppConfig.screenClass).append("/intro/java/index.wml").toString(), null));
				else
					canvas.pushScene(new SettingsScreen(this.pageIds[this.optionList.getSelectedIndex()]));
				break;
			case 921:
				// Stored as index + 1 in both AppConfig and the record store, so the next enter
				// can preselect it by subtracting one.
				AppConfig.serverChoice = this.optionList.getSelectedIndex() + 1;
				storage.putInt("SERVER_CHOICE", AppConfig.serverChoice);
				canvas.removeScene(this, true);
				break;
			case 922:
				AppConfig.networkChoice = this.optionList.getSelectedIndex() + 1;
				storage.putInt("GPRS_CHOICE", AppConfig.networkChoice);
				canvas.removeScene(this, true);
				break;
			case 923:
				AppConfig.timeZoneChoice = this.optionList.getSelectedIndex() + 1;
				storage.putInt("TIME_CHOICE", AppConfig.timeZoneChoice);
				canvas.removeScene(this, true);
				break;
			case 924:
				AppConfig.fontChoice = this.optionList.getSelectedIndex() + 1;
				storage.putInt("FONT_CHOICE", AppConfig.fontChoice);
				// Any other value leaves uiFont unchanged.
				switch(AppConfig.fontChoice)
				{
				case 1:
					AppConfig.uiFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
					break;
				case 2:
					AppConfig.uiFont = Font.getFont(0, 0, Font.SIZE_LARGE);
					break;
				case 3:
					AppConfig.uiFont = Font.getFont(0, 0, Font.SIZE_SMALL);
				}
				
				// The derived metrics follow the new font: line height and the widths of one CJK
				// glyph and one digit. Other widgets use these for layout, for example the label
				// clip in the title bar.
				AppConfig.fontHeight = AppConfig.uiFont.getHeight();
				AppConfig.cjkCharWidth = AppConfig.uiFont.stringWidth("\u56fd");
				AppConfig.digitCharWidth = AppConfig.uiFont.stringWidth("9");
				canvas.removeScene(this, true);
				break;
			case 925:
				AppConfig.touchMode = this.optionList.getSelectedIndex() + 1;
				storage.putInt("TOUCH_CHOICE", AppConfig.touchMode);
				canvas.removeScene(this, true);
				break;
			case 926:
				// With no newer version, the confirm just closes the screen. Otherwise it hands
				// the download URL to the platform and ends the MIDlet with notifyDestroyed.
				if(AppConfig.latestVersion.equals("5.0"))
					canvas.removeScene(this, true);
				else
					try
					{
						String url = AppConfig.downloadUrl;
						this.getScreenController().getMIDlet().platformRequest(url);
						this.getScreenController().getMIDlet().notifyDestroyed();
					}
					catch(Exception e)
					{
						this.messageBox.setText((new StringBuffer("您的手机不支持调用浏览器。请到下面网址下载，谢谢。\n下载地址：")).append(AppConfig.downloadUrl).toString());
					}
				break;
			default:
				break;
			}
		}
		else if(message.getType() == 1008)
			canvas.removeScene(this, true);
	}
	
	public final void handleResponse(ResponsePacket packet)
	{
		super.handleResponse(packet);
	}
	
	public final void handleKeys(boolean[] keys)
	{
		super.handleKeys(keys);
	}
}
