/*
 * Steps a user through phone verification: a phone-number panel, then a code panel, then a result
 * panel, and for an already verified user a list of account details and permissions. Each step
 * sends a ByteWriter request under 2903 (phone), 2904 (code and phone) or 2910 (details).
 * handleResponse reads the reply field with the same number, updates AppConfig and the record
 * store, and swaps panels. Child panels report through handleEvent with types made from their base
 * (1000 result, 2000 phone, 3000 code, 4000 back bar) plus an action code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 校验screen
 */
public final class RegisterScreen extends BaseScreen {
	/**
	 * Picks the step from saved state. No phone means phone entry, and a phone without a user id
	 * means code entry. lastReceivedTime 0 shows the success message; otherwise request 2910 asks
	 * for the account details.
	 */
	public final void enter() {
		// All three panels are built here but only one is added, so handleEvent can swap them
		// later without rebuilding them.
		titleBar = new ClockTitleBar(AppConfig.headerArea, "财讯通");
		addComponent(titleBar);
		this.task = new LoadingIndicator();
		this.addComponent(this.task);
		this.msgInfo = new VerifyPanel(1000, AppConfig.dialogArea);
		this.phoneInput = new PhoneInputScreen(2000, AppConfig.dialogArea);
		this.codeInput = new VerifyCodeScreen(3000, AppConfig.dialogArea);
		this.store = new RecordStoreStorage("dazhihui");
		if (AppConfig.phoneNumber.length() == 0) {
			this.addAndFocus(this.phoneInput);
			return;
		} else {
			if (AppConfig.userId.length() == 0) {
				this.addAndFocus(this.codeInput);
				return;
			}
			if (AppConfig.lastReceivedTime == 0L) {
				this.msgInfo
						.setMessage("恭喜您已验证通过！\n\n请重新登录以获取新的权限！\n\n客服电话:021-55550123");
				this.msgInfo.setState(1);
				this.addAndFocus(this.msgInfo);
				return;
			}
			this.msgInfo.setMessage("正在获取您的信息，请稍候...");
			this.msgInfo.setState(1);
			this.addAndFocus(this.msgInfo);
			this.backButton = new ConfirmBar(4000, AppConfig.footerArea, "",
					"返回");
			backButton.setPressed(1);
			this.addComponent(backButton);
			super.task.start();
			this.addOverlay(super.task);
			final ByteWriter byteWriter = new ByteWriter(2910);
			this.sendRequest(new Payload(byteWriter, pageId));
			byteWriter.close();
		}
	}
	public final void paintContent(Graphics graphs) {
		super.paintContent(graphs);
	}
	/**
	 * For 1008, the result panel's state picks the path. States 0 and 2 return to code entry,
	 * state 1 falls through and closes the screen, and any other state does nothing.
	 */
	public final void handleEvent(Message event) {
		switch (event.getType()) {
		case 1008: {
			if (this.msgInfo.getState() == 0) {
				this.removeComponent(this.msgInfo);
				this.addAndFocus(this.codeInput);
				canvas.requestRepaint();
				return;
			}
			if (this.msgInfo.getState() != 1) {
				if (this.msgInfo.getState() == 2) {
					this.removeComponent(this.msgInfo);
					this.addAndFocus(this.codeInput);
					canvas.requestRepaint();
					return;
				}
				break;
			}
			// state 1 falls through and closes the screen
		}
		case 4008:
			canvas.removeScene(this, true);
			break;
		case 2006:
		case 2007:
			final String phone = this.phoneInput.getPhone();
			// Only an 11-character number is sent; anything else leaves the phone screen up.
			// phoneNumber holds the phone from here on.
			if (phone.length() == 11) {
				AppConfig.phoneNumber = phone;
				super.task.start();
				this.addOverlay(super.task);
				final ByteWriter byteWriter = new ByteWriter(2903);
				byteWriter.writeString(AppConfig.phoneNumber);
				this.sendRequest(new Payload(byteWriter, pageId));
				byteWriter.close();
				this.removeComponent(this.phoneInput);
				this.addAndFocus(this.codeInput);
				canvas.requestRepaint();
				break;
			}
			break;
		// Closes the screen without sending anything.
		case 2008: {
			canvas.removeScene(this, true);
			break;
		}
		case 3006:
		case 3007:
			// Exactly six characters are required, and Integer.parseInt throws
			// NumberFormatException if they are not digits. The code is written as an int ahead of
			// the phone. Both input panels are removed while the result panel waits for the 2904
			// reply.
			if (this.codeInput.getCode().length() == 6) {
				this.inputCode = this.codeInput.getCode();
				super.task.start();
				this.addOverlay(super.task);
				final ByteWriter byteWriter = new ByteWriter(2904);
				byteWriter.writeInt(Integer.parseInt(this.inputCode));
				byteWriter.writeString(AppConfig.phoneNumber);
				this.sendRequest(new Payload(byteWriter, pageId));
				byteWriter.close();
				this.removeComponent(this.phoneInput);
				this.removeComponent(this.codeInput);
				this.msgInfo.setMessage("正在验证，请稍候...");
				this.addAndFocus(this.msgInfo);
				break;
			}
			break;
		// Goes back from code entry to phone entry; the phone already kept in AppConfig stays.
		case 3008: {
			this.removeComponent(this.codeInput);
			this.addAndFocus(this.phoneInput);
			canvas.requestRepaint();
			break;
		}
		}
	}

	/**
	 * A packet may carry several fields. Each of 2903, 2904 and 2910 is handled on its own, in
	 * that order, and each one found stops the loading overlay.
	 */
	public final void handleResponse(final ResponsePacket responsePacket) {
		super.handleResponse(responsePacket);
		final byte[] data = responsePacket.getField(2903);
		if (data != null) {
			final DataReader dataReader = new DataReader(data);
			// Status 0 persists the phone; any other status keeps it only in AppConfig. The code
			// panel stays up either way.
			final int value = dataReader.readByte();
			if (value == 0) {
				this.store.putString("PHONE_NUMBER", AppConfig.phoneNumber);
			}
			new StringBuffer("register sign = ").append(value).toString();
			super.task.stop();
			this.removeOverlay(super.task);
		}
		final byte[] checkData = responsePacket.getField(2904);
		if (checkData != null) {
			final DataReader dataReader2 = new DataReader(checkData);
			// Status 0 reads the user id, permission bits and score array in that order, then
			// persists the ids. Status 2 or 4 reports a phone error and any other value a code
			// error. Failures set state 2, so a 1008 from the panel returns to code entry; success
			// sets state 1, so it closes the screen.
			final int sign = dataReader2.readByte();
			if (sign == 0) {
				AppConfig.userId = new StringBuffer()
						.append(dataReader2.readInt()).toString();
				AppConfig.lastReceivedTime = dataReader2.readLong();
				AppConfig.scoreBuffer = dataReader2.readIntArray();
				this.store.putString("USER_ID", AppConfig.userId);
				this.store.putString("SYSTEM_ID", new StringBuffer(
						String.valueOf(AppConfig.systemId)).append("A")
						.toString());
				this.msgInfo
						.setMessage("恭喜您已验证通过！\n\n请重新登录以获取新的权限！\n\n客服电话:021-55550123");
				this.msgInfo.setState(1);
			} else if (sign == 2 || sign == 4) {
				this.msgInfo.setMessage("验证失败，您的手机号码错误，请确认重新注册，谢谢！");
				this.msgInfo.setState(2);
			} else {
				this.msgInfo.setMessage("验证失败，您的验证码错误，请确认正确性，谢谢！");
				this.msgInfo.setState(2);
			}
			new StringBuffer("CHECK sign = ").append(sign).toString();
			super.task.stop();
			this.removeOverlay(super.task);
		}
		final byte[] infoData = responsePacket.getField(2910);
		if (infoData != null) {
			final DataReader dataReader3 = new DataReader(infoData);
			final int points = dataReader3.readInt();
			final int level = dataReader3.readInt();
			new StringBuffer("积分 = ").append(points).toString();
			new StringBuffer("等级 = ").append(level).toString();
			// The list uses base 4000, the same base as the back bar.
			this.listBox = new ListBox(4000, AppConfig.accountListArea);
			this.listBox.setNumbered(false);
			this.listBox.setMode(64);
			this.addAndFocus(this.listBox);
			this.removeComponent(this.msgInfo);
			this.listBox.addItem("您的等级");
			this.listBox.addSubItem(String.valueOf(level));
			this.listBox.addItem("您的积分");
			this.listBox.addSubItem(String.valueOf(points));
			this.listBox.addItem("手机号码");
			this.listBox.addSubItem(AppConfig.phoneNumber);
			// Permission rows appear only when the score array is non-empty.
			if (AppConfig.scoreBuffer != null && AppConfig.scoreBuffer.length != 0) {
				if (AppConfig.scoreBuffer.length > 7 && AppConfig.scoreBuffer[7] != 0) {
					// Unpacks a date: bits 16-22 plus 2000 give the year, bits 23-26 the month and
					// bits 27-31 the day. For example, (5 << 27) | (3 << 23) | (24 << 16) shows
					// 2024/3/5.
					final int level2Date = AppConfig.scoreBuffer[7];
					this.listBox.addItem("LEVEL2");
					this.listBox.addSubItem(new StringBuffer(String
							.valueOf((level2Date >>> 16 & 0x7F) + 2000)).append("/")
							.append(level2Date >>> 23 & 0xF).append("/")
							.append(level2Date >>> 27 & 0x1F).toString());
				} else {
					this.listBox.addItem("LEVEL2");
					this.listBox.addSubItem("无权限");
				}
				// Each bit of lastReceivedTime controls one row, and a set bit shows it as open.
				// Bits 0 to 4 are listed first, then bit 6 before bit 5.
				if ((int) (AppConfig.lastReceivedTime & 1L) == 1) {
					this.listBox.addItem("全球指数");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("全球指数");
					this.listBox.addSubItem("无权限");
				}
				if ((int) (AppConfig.lastReceivedTime >>> 1 & 1L) == 1) {
					this.listBox.addItem("外汇市场");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("外汇市场");
					this.listBox.addSubItem("无权限");
				}
				if ((int) (AppConfig.lastReceivedTime >>> 2 & 1L) == 1) {
					this.listBox.addItem("港股市场");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("港股市场");
					this.listBox.addSubItem("无权限");
				}
				if ((int) (AppConfig.lastReceivedTime >>> 3 & 1L) == 1) {
					this.listBox.addItem("股市直播");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("股市直播");
					this.listBox.addSubItem("无权限");
				}
				if ((int) (AppConfig.lastReceivedTime >>> 4 & 1L) == 1) {
					this.listBox.addItem("阶段统计");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("阶段统计");
					this.listBox.addSubItem("无权限");
				}
				if ((int) (AppConfig.lastReceivedTime >>> 6 & 1L) == 1) {
					this.listBox.addItem("财讯通研究");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("财讯通研究");
					this.listBox.addSubItem("无权限");
				}
				if ((int) (AppConfig.lastReceivedTime >>> 5 & 1L) == 1) {
					this.listBox.addItem("专家荐股");
					this.listBox.addSubItem("权限开放");
				} else {
					this.listBox.addItem("专家荐股");
					this.listBox.addSubItem("无权限");
				}
			}
			super.task.stop();
			this.removeOverlay(super.task);
		}
	}

	/**
	 * Only the panel text changes; the panels and their state stay, so the user can retry from the
	 * same step.
	 */
	public final void handleError(final Exception ex) {
		super.handleError(ex);
		this.msgInfo.setMessage("连接超时，请重试，谢谢！");
	}
	private RecordStoreStorage store;
	private ClockTitleBar titleBar;
	private PhoneInputScreen phoneInput;
	private VerifyCodeScreen codeInput;
	private String inputCode;
	private VerifyPanel msgInfo;
	private ListBox listBox;
	private ConfirmBar backButton;

	/**
	 * inputCode stays empty until a six-character code is submitted.
	 */
	public RegisterScreen() {
		super(500);
		this.inputCode = "";
		this.listBox = null;
	}
	public final void handleKeys(final boolean[] keys) {
		super.handleKeys(keys);
	}
}
