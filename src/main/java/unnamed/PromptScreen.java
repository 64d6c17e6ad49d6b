package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PromptScreen extends BaseScreen {

	private ClockTitleBar titleBar;
	private ConfirmBar commandBar;
	private ScrollableTextView pageView;
	private String requestText;
	private String title;

	/**
	 * screenId is the screen id, url is the text sent as type 999 on entry, and label, when not null, replaces
	 * the title.
	 */
	public PromptScreen(int screenId, String url, String label) {
		super(screenId);
		requestText = url;
		title = label;
	}

	// Set up the UI components on screen entry
	public final void enter() {
		// Title bar
		titleBar = new ClockTitleBar(AppConfig.headerArea, "股票助手");
		if (title != null) {
			titleBar.setLabel(title);
		}
		addComponent(titleBar);

		// Loading indicator
		task = new LoadingIndicator();
		addComponent(task);

		// Button bar
		commandBar = new ConfirmBar(1000, AppConfig.footerArea, "确定", "返回");
		addComponent(commandBar);

		// Scrollable text view
		pageView = new ScrollableTextView(AppConfig.dialogArea, 2000);
		addAndFocus(pageView);

		// If initial data was provided, send it
		if (requestText != null) {
			task.start();
			addOverlay(task);
			sendRequest(new Payload(requestText, 999, pageId));
		}

		// Restarts the tick count. At tick 15 paintOverlay draws the text view without its scroll
		// bar.
		AppConfig.idleTicks = 0;
	}

	// Send a follow-up request
	private void loadUrl(String url) {
		// Each 998/999 response calls this with getNextImageUrl(). A null result ends the chain of
		// requests.
		if (url == null) {
			return;
		}
		sendRequest(new Payload(url, 998, pageId));
		task.start();
		addOverlay(task);
	}

	// Paint main content
	public final void paintContent(Graphics g) {
		if (AppConfig.idleTicks == 0) {
			pageView.setScrollVisible(true);
		}
		super.paintContent(g);
	}

	// Paint overlay; on tick 15 the text view is drawn without scroll bar
	public final void paintOverlay(Graphics g) {
		if (AppConfig.idleTicks != 15) {
			if (AppConfig.idleTicks == 0) {
				pageView.setScrollVisible(true);
			}
		} else {
			pageView.setScrollVisible(false);
			pageView.paint(g);
		}
		super.paintOverlay(g);
		AppConfig.idleTicks++;
	}

	public final void handleEvent(Message msg) {
		switch (msg.getType()) {
		case 1006:
		case 1007:
		case 2006:
		case 2007:
			if (pageView.getFocusedUrl() != null) {
				// A new prompt is opened with the title as its request unless the title equals the
				// author followed by "3". pageId++ passes the old id, then increments this
				// screen's.
				if (!pageView.getFocusedUrl().equals(
						(new StringBuffer(String.valueOf(pageView
								.getBaseUrl()))).append(3).toString())) {
					canvas.pushScene(new PromptScreen(pageId++, pageView
							.getFocusedUrl(), title));
				}
			} else {
				// No input yet, go back
				canvas.removeScene(this, true);
			}
			return;

		case 1008:
		case 2008:
			canvas.removeScene(this, true);
			return;
		}
		return;
	}

	public final void handleResponse(ResponsePacket response) {
		// Responses without raw data leave the loader running.
		if (response.getRawData() != null) {
			switch (response.getMsgType()) {
			case 998:
				// Server confirmed: append message
				pageView.appendData(response.getRawData());
				task.stop();
				removeOverlay(task);
				loadUrl(pageView.getNextImageUrl());
				break;

			case 999:
				// Server sent initial content
				pageView.setContent(response.getRawData(), requestText);
				task.stop();
				removeOverlay(task);
				loadUrl(pageView.getNextImageUrl());
				break;

			default:
				task.stop();
				removeOverlay(task);
				break;
			}
		}
		super.handleResponse(response);
	}

	public final void handleKeys(boolean[] keys) {
		super.handleKeys(keys);
	}
}
