package pmsj.work.ui2;

import game.work.main.GameScreen;
import javax.microedition.lcdui.Graphics;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import game.work.main.PacketHelper;

/**
 * The Class QuantityScreen.
 */
public final class QuantityScreen extends CtrlContainer {

	/** The input field. */
	TextField inputField;

	/** The gift index. */
	int giftIndex;

	/** The ok button. */
	private UiLabel okButton;

	/** The cancel button. */
	private UiLabel cancelButton;

	/** The max value. */
	private int maxValue;

	/** The list id. */
	final int listId = 1001;

	/** The input id. */
	final int inputId = 1003;

	/** The ok id. */
	final int okId = 1004;

	/** The cancel id. */
	final int cancelId = 1005;

	/** The minus id. */
	final int minusId = 1006;

	/** The plus id. */
	final int plusId = 1007;

	/** The quantity. */
	private int quantity = 1;

	/** Step used by the minus and plus buttons. */
	private final byte unitStep = 10;

	/**
	 * Largest allowed quantity: limited by the field length and, if set, by
	 * the max value.
	 */
	private int visibleBottom() {
		int maxLen = this.inputField.getMaxLength();
		// Maps the field length to the largest number with that many digits: 2 gives 99, 3 gives
		// 999, 4 gives 9999, and any other length, including 1, gives 9.
		maxLen = maxLen == 2 ? 99 : maxLen == 3 ? 999 : maxLen == 4 ? 9999 : 9;

		// A maxValue of zero or below counts as unset, and a maxValue above the digit limit is
		// ignored, so the result never exceeds what the field can hold.
		return this.maxValue > 0 && this.maxValue < maxLen ? this.maxValue
				: maxLen;
	}

	/**
	 * Decrement count.
	 */
	private void topFocusCtrl() {
		// With a step of 10, 37 snaps down to 30 while 30 moves to 20; the result is then floored
		// at 1, so the quantity never drops below 1.
		if (this.quantity % unitStep != 0) {
			this.quantity = this.quantity / unitStep * unitStep;
		} else {
			this.quantity -= unitStep;
		}
		this.quantity = Math.max(this.quantity, 1);
		this.inputField.setText(String.valueOf(this.quantity));
	}

	/**
	 * Increment count.
	 */
	private void prepareScroll() {
		// With a step of 10, 37 rounds up to 40 while 40 moves to 50; the result is then capped by
		// visibleBottom, so a three-digit field stops at 999 or at maxValue.
		if (this.quantity % unitStep != 0) {
			this.quantity = (this.quantity + unitStep) / unitStep * unitStep;
		} else {
			this.quantity += unitStep;
		}

		this.quantity = Math.min(quantity, this.visibleBottom());
		this.inputField.setText(String.valueOf(this.quantity));
	}

	/**
	 * Instantiates a new quantity screen.
	 */
	public QuantityScreen() {
	}

	/**
	 * Sets the max value.
	 * 
	 * @param newMax
	 *            the new max value
	 */
	public final void handleKeyEvent(final int newMax) {
		this.maxValue = newMax;
	}

	/**
	 * Prompt for input.
	 * 
	 * @param maxLength
	 *            the max length
	 * @param caption
	 *            the caption
	 * @param inputMode
	 *            the input mode
	 * @param defaultText
	 *            the default text
	 */
	public final void open(final int maxLength, final String caption,
			final int inputMode, final String defaultText) {
		this.inputField.setVisible(true);
		this.inputField.setMaxLength(maxLength);
		this.inputField.setFieldId(caption);
		this.inputField.setMode(inputMode);
		this.inputField.setText(defaultText);
		setFocusById(inputId);

		// The stepper buttons appear only for input mode 2 with at most three digits; here
		// defaultText must parse as an int or a NumberFormatException is thrown.
		if (inputMode == 2 && maxLength <= 3) {
			this.quantity = Math.min(Integer.parseInt(defaultText),
					this.visibleBottom());
			UiLabel btn = (UiLabel) findCtrl(minusId);
			btn.setIcon(new Sprite(762835, 0));
			btn.addStyle(1572864);
			btn.setVisible(true);

			btn = (UiLabel) findCtrl(plusId);
			btn.addStyle(1572864);
			btn.setCenterIcon(new Sprite(762835, 0), (byte) 2);
			btn.setVisible(true);
		} else {
			// Without the stepper buttons, the field starts where the minus button would and keeps
			// equal margins on both sides.
			UiComponent ctrl = findCtrl(minusId);
			this.inputField.posX = (short) ctrl.posX;
			this.inputField.width = GameScreen.screenWidth - (ctrl.posX * 2);
		}
	}

	/**
	 * Sets the button texts.
	 * 
	 * @param okText
	 *            the ok text
	 * @param cancelText
	 *            the cancel text
	 */
	public final void setButtonTexts(final String okText,
			final String cancelText) {
		if (okText != null) {
			this.okButton.setLabel(okText, 1, 2);
		}
		if (cancelText != null) {
			this.cancelButton.setLabel(cancelText, 1, 2);
		}
	}

	@Override
	protected final boolean onPreKey(int keyCode) {
		// The two step keys act only while the input field has focus; every other case returns
		// false so the key passes on.
		if (getFocusId() != inputId) {
			return false;
		}
		if (GameConstants.keyCodes[2] == keyCode) {
			this.topFocusCtrl();
			return true;
		}
		if (GameConstants.keyCodes[3] == keyCode) {
			this.prepareScroll();
			return true;
		}
		return false;
	}

	@Override
	public final void drawSoftKeys(Graphics g, int clipX, int clipY) {
	}

	@Override
	protected final void onCtrlSelected(UiComponent ctrl) {
		switch (ctrl.groupId) {
			case minusId :
				this.topFocusCtrl();
				break;
			case plusId :
				this.prepareScroll();
				break;

		}
	}

	@Override
	protected final void onContentChanged() {
		if (this.inputField.getMode() == 2) {
			// Empty text resets the quantity to 1 but leaves the field empty.
			if (this.inputField.getText().length() == 0) {
				this.quantity = 1;
			} else {
				// Non-digit text throws a NumberFormatException here.
				int i = Integer.parseInt(this.inputField.getText());
				if (i <= 0) {
					this.quantity = 1;
					this.inputField.setText(String.valueOf(this.quantity));
				} else if (this.inputField.getMaxLength() > 3) {
					this.inputField.setText(String.valueOf(i));
				} else {
					int visibleMax = this.visibleBottom();
					this.quantity = i > visibleMax ? visibleMax : i;

					this.inputField.setText(String.valueOf(this.quantity));
				}

			}
		}
	}

	/**
	 * Show gift name.
	 * 
	 * @param index
	 *            the index
	 * @param giftName
	 *            the gift name
	 */
	public final void setGiftName(final int index, final String giftName) {
		this.giftIndex = index;
		ItemList list = (ItemList) findCtrl(listId);

		if (!list.addIfFits(giftName)) {
			list.addStyle(8388608);
		} else {
			list.removeStyle(8388608);
		}

		list.resetContentHeight();
		list.fitHeight();
		// The buttons are kept 5 pixels below the list, and the height grows to the list content
		// plus twice the button height.
		if (list.getBottomBound() + 5 > this.okButton.posY) {
			this.okButton.posY = (short) (list.getBottomBound() + 5);
			this.cancelButton.posY = (short) (list.getBottomBound() + 5);

			super.setHeight(list.getContentHeight() + (this.okButton.height * 2));
		}
	}

	@Override
	protected final void onEvent(UiComponent ctrl) {

		// OK closes the screen only when the parent's onDialogInput accepts the text; a list row
		// press also closes it.
		boolean canClose = true;
		switch (ctrl.groupId) {
			case listId :
				// A list row sends a packet only while the input field is hidden and the selected
				// kind is positive.
				if (this.parentContainer != null && !this.inputField.isVisible()) {
					int kind = ((ItemList) findCtrl(listId)).getSelectedKind();
					if (kind > 0) {
						PacketHelper.sendPacket(1086, kind);
					}
				}
				break;
			case okId :
				if (this.parentContainer != null) {
					if (!this.inputField.isVisible()) {
						this.parentContainer.onDialogResult(this.giftIndex);
					} else {
						canClose = this.parentContainer.onDialogInput(
								this.giftIndex, this.inputField.getText());
					}
				}
				if (!canClose) {
					return;
				}
				break;

			case cancelId :
				if (this.parentContainer != null)
					this.parentContainer.onDialogCancel(giftIndex);
				closeCurrent();
				return;
			default :
				return;
		}
		closeCurrent();
	}

	@Override
	protected final void onInit() {
		super.addStyle2(1);
		// Style2 1 only darkens the window; 8 and 1024 draw the filled frame over the panel beneath.
		super.addStyle2(1032);

		this.inputField = (TextField) findCtrl(inputId);
		this.inputField.setFieldId("请输入信息");

		this.okButton = (UiLabel) findCtrl(okId);
		this.okButton.setLabel("确定", 1, 2);

		this.cancelButton = (UiLabel) findCtrl(cancelId);
		this.cancelButton.setLabel("返回", 1, 2);
	}

	@Override
	protected final void onBack() {
		// Closing always reports a cancel with giftIndex to the parent.
		if (parentContainer != null) {
			parentContainer.onDialogCancel(giftIndex);
		}
		super.onBack();
	}

	/**
	 * Places the two buttons side by side around the screen centre.
	 */
	public final void visibleTop() {
		int paddingX = GameScreen.screenWidth / 2;
		// Leaves a 10-pixel gap: the OK button's right edge sits 5 pixels left of the centre and
		// the cancel button starts 5 pixels right of it.
		this.okButton.posX = (short) (paddingX - this.okButton.width - 5);

		this.cancelButton.posX = (short) (paddingX + 5);
	}

}
