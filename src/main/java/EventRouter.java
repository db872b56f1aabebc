/*
 * Routes list-dialog events by eventKind and returns the frame the caller should keep. Kind 0
 * builds a six-slot frame from data, resolves the list and button labels, shows the list, restores
 * any saved scroll and selects the entry whose id matches listParams[3]. Kinds 1 and 2 lay out and
 * paint the dialog. Kind 3 writes the chosen id back into the same params array.
 */
import javax.microedition.lcdui.Graphics;

public final class EventRouter {
	/**
	 * Only element 0 is read: case 0 allocates 2 + 4 = 6 frame slots, with data[2] kept in slot 5
	 * and the labels in slots 3 and 4.
	 */
	private static int[] arraySizes = { 4, 0 };

	public static Object[] dispatch(int type, int eventKind, Object[] data,
			Object[] eventData) {
		switch (eventKind) {
		case 0: {
			int size = 2 + arraySizes[0];
			Object[] frame = new Object[size];
			System.arraycopy(data, 0, frame, 0, 2);
			frame[5] = data[2];
			int[] listParams = (int[]) frame[1];
			String[] list = (String[]) GameFlow
					.resolveLabels(0, 0, frame);
			String[] buttons = (String[]) GameFlow
					.resolveLabels(0, 1, frame);
			frame[3] = list;
			frame[4] = buttons;
			Dialog.showFilteredList(list, listParams[1], buttons == null ? null
					: buttons[0], buttons == null ? null : buttons[1]);
			// 查找与 listParams[3] 相同的条目，未找到时为列表长度。
			int idx;
			for (idx = 0; idx < Dialog.itemIndices.length
					&& listParams[3] != Dialog.itemIndices[idx]; idx++) {
			}
			// A saved scroll offset is applied once, then reset to -1 so it is not applied again.
			if (Dialog.savedScrollOffset != -1) {
				Dialog.scrollOffset = Dialog.savedScrollOffset;
				Dialog.savedScrollOffset = -1;
			}
			Dialog.recalcVisibleRows();
			Dialog.selectItem(idx);
			eventData = frame;
			break;
		}
		case 1: {
			eventData[2] = data[0];
			int[] args = (int[]) eventData[2];
			Dialog.layout(args[0], args[1], args[2], args[3], args[4]);
			break;
		}
		case 2: {
			Dialog.paint((Graphics) data[0]);
			break;
		}
		// The modulo wraps the index: selectedIndex 7 over 5 items stores itemIndices[2].
		case 3: {
			((int[]) eventData[1])[3] = Dialog.itemIndices[Dialog.selectedIndex
					% Dialog.itemIndices.length];
			break;
		}
		default:
			break;
		}
		return eventData;
	}
}
