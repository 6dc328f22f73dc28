// Stand-in for the VirtualKeyboard of the LWUIT Android port (com.sun.lwuit.VirtualKeyboard). On
// Android the platform soft keyboard types into the focused field (AndroidView sends its keys,
// Display.setShowVirtualKeyboard shows it), so LWUIT's own keyboard is never drawn: its layouts,
// modes and bindings are accepted and not used.
package com.sun.lwuit;

public class VirtualKeyboard {
	private static final String[] DIGITS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
	public static final String[][] Z_NUMBERS = {DIGITS, {".", "$Delete$", "$OK$"}};
	public static final String[][] C_NUMBERS = Z_NUMBERS;
	public static final String[][] CUSTOM_NUMBERS = {DIGITS, {".", "-", "$Delete$", "$Mode$", "$OK$"}};
	public static final String[][] HEX_NUMBERS = {DIGITS, {"A", "B", "C", "D", "E", "F", "$Delete$", "$OK$"}};
	public static final String[][] CUSTOM_QWERTY = {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"}, {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
		{"$Shift$", "z", "x", "c", "v", "b", "n", "m", "$Delete$"}, {"$Mode$", "$Space$", "$OK$"}};
	public static final String[][] CUSTOM2_QWERTY = CUSTOM_QWERTY;

	public VirtualKeyboard() {
	}

	public VirtualKeyboard(String label) {
	}

	public static void addInputMode(String mode, String[][] layout) {
	}

	public static void bindVirtualKeyboard(TextArea field, VirtualKeyboard keyboard) {
	}

	public void setInputModeOrder(String[] order) {
	}

	public void setDefault(String mode) {
	}

	public void setMaxNum(int max) {
	}
}
