package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ETAModel;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.NextStopHandler;
import com.quatelin.mdcclient.lib.objects.SAModel;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.screens.WhatsNextVIMA;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.table.TableLayout;

import java.util.Arrays;
import java.util.Vector;

/**
 * The "Home" tab: the next stop, picked and shown as the vehicle-in-motion screen does, with the
 * manifest buttons for that stop. A tap selects the stop in the manifest and hands the tap to
 * ManifestPane, so the actions and the screens that follow are the manifest's own.
 */
public class WhatsNextPane extends LeftButtonPane implements MUWChangeListener {

	private static WhatsNextPane m_Instance = null;
	private final NextStopHandler m_Handler = new NextStopHandler();

	private WhatsNextPane() {
		super(false);
		setPaneType(PANETYPE_WHATS_NEXT_PANE);
		m_Handler.setStopColumnWidth(UIController.ScreenSize.getCentralContainerWidth() - 80);
		setCentralContainer(new WhatsNextCentralContainer());
		setLeftContainer(new WhatsNextLeftContainer());
	}

	public static WhatsNextPane getInstance() {
		if (m_Instance == null) {
			m_Instance = new WhatsNextPane();
			MUW_RecordManager.getInstance().registerChangeListener(m_Instance);
		}
		return m_Instance;
	}

	public void onMUWStoreChanged(Vector<AddressDO> active, Vector<AddressDO> history) {
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				refreshManifestButtons();
			}
		});
	}

	/**
	 * Shows the next stop and its buttons again, if this pane is the one shown.
	 */
	public void refreshManifestButtons() {
		if (TabScreen.getInstance().isPaneCurrentlyBeingShown(PANETYPE_WHATS_NEXT_PANE)) {
			getCentralContainer().build();
			getLeftContainer().build();
			revalidate();
		}
	}

	/**
	 * Selects the next stop in the manifest list; false if there is none.
	 */
	private boolean selectNextStop() {
		int index = MUW_RecordManager.getInstance().getOrderedActiveEndPoints().indexOf(WhatsNextVIMA.getNextStopToDisplay());
		ManifestTable.getInstance().setSelectedIndex(index);
		return index >= 0 && ManifestTable.getInstance().getSelectedIndex() == index;
	}

	private static LeftContainerButton[] buttons(LeftContainer lc) {
		return new LeftContainerButton[] {lc.getButton0(), lc.getButton1(), lc.getButton2(), lc.getButton3(), lc.getButton4(), lc.getButton5()};
	}

	public void actionPerformed(ActionEvent ae) {
		int pressed = Arrays.asList(buttons(getLeftContainer())).indexOf(ae.getSource());
		if (pressed < 0 || !selectNextStop()) {
			return;
		}
		ManifestPane manifest = ManifestPane.getInstance();
		manifest.getLeftContainer().build();
		manifest.actionPerformed(new ActionEvent(buttons(manifest.getLeftContainer())[pressed], null, 0));
		refreshManifestButtons();
	}

	public String getTitle() {
		return "Home";
	}

	/**
	 * The buttons lead to other screens by themselves; dismissing Home leads nowhere.
	 */
	public DisplayContainer onDismiss() {
		return null;
	}

	/**
	 * The schedule adherence and the next-stop table (schedule, ETA, stop).
	 */
	public class WhatsNextCentralContainer extends CentralContainer {

		public void build() {
			removeAll();
			setScrollableY(false);
			try {
				addComponent(m_Handler.getSALabel(SAModel.getInstance().getScheduleAdherence()));
				AddressDO next = WhatsNextVIMA.getNextStopToDisplay();
				if (next != null) {
					Container table = new Container(new TableLayout(3, 3));
					for (MediumLabel l : m_Handler.getTableLabel(new MediumLabel[9], next, ETAModel.getInstance().getETAAsOfTimeAsLong())) {
						table.addComponent(l);
					}
					addComponent(table);
				}
			} catch (Exception e) {
				RMLogger.getInstance().e(this, "Error building the next stop: " + UsefulTools.getExceptionStackTrace(e));
			}
		}
	}

	/**
	 * The manifest's buttons for the next stop: ManifestPane's left container is built for it and
	 * copied.
	 */
	public class WhatsNextLeftContainer extends LeftContainer {

		public void build() {
			resetButtons();
			if (!selectNextStop()) {
				return;
			}
			LeftContainer manifest = ManifestPane.getInstance().getLeftContainer();
			manifest.build();
			LeftContainerButton[] from = buttons(manifest), to = buttons(this);
			for (int i = 0; i < to.length; i++) {
				to[i].setText(from[i].getText());
				to[i].setVisible(from[i].isVisible());
				to[i].setEnabled(from[i].isEnabled());
			}
		}
	}
}
