package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.BaseContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.GridLayout;

/**
 * This class is an abstract base class for menu dialogs. The user can call the
 * dispose() method to close it when the appropriate menu button is pressed.
 * This dialog will be built up of two distinct areas : the left container, and
 * the central container. The left container will consist of the four menu
 * buttons that can be clicked and the central container uses a
 * BoxLayout.Y_AXIS and will contain whatever information is requested by the
 * GUI requirement.
 */
public abstract class LeftButtonDialog extends Dialog implements Buildable, ActionListener {
	private DialogCentralContainer m_CentralContainer;
	private DialogLeftContainer m_LeftContainer;
	private Container m_TitleContainer = new Container(new BorderLayout());

	/**
	 * Children stack vertically: the title row on top, then the row holding the left and central
	 * containers. Both rows are added in build().
	 */
	public LeftButtonDialog() {
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
	}


	/**
	 * Builds the dialog by setting these components with part of the layout manager
	 */
	public void build() {
		//Added to make sure there isn't double displayed information
		this.removeAll();
		// build() may run many times. Everything is emptied and detached first, because a LWUIT
		// component can have only one parent. Without this, re-adding throws or shows content
		// twice. setLeftContainer and setCentralContainer must be called before the first build.
		removeFromParent();
		getCentralContainer().removeAll();
		getCentralContainer().removeFromParent();
		getCentralContainer().build();
		
		
		// This replaces all four buttons with fresh greyed-out ones. A subclass build() must set
		// button text and attributes after this point.
		getLeftContainer().resetButtons();
		getLeftContainer().removeFromParent();
		getLeftContainer().build();
		// The dialog itself becomes the button listener. This replaces any listener passed earlier
		// to setActionListener.
		getLeftContainer().setActionListener(this);
		getLeftContainer().setScrollable(false);
		
		// Emptied on each build. Subclasses re-add their title parts after super.build().
		m_TitleContainer.removeAll();
		
		this.addComponent(m_TitleContainer);
		// A new row is made on every build. The old row was dropped by removeAll() above.
		final Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
		container.addComponent(getLeftContainer());
		container.addComponent(getCentralContainer());
		this.addComponent(container);		
	}

	public Container getTitleContainer() {
		return m_TitleContainer;
	}

	/**
	 * Sets the listener to the left container
	 * 
	 * @param listener
	 *            listener
	 */
	public void setActionListener(ActionListener listener) {
		removeActionListener();
		getLeftContainer().setActionListener(listener);
	}

	/**
	 * Removes the action listener
	 */
	public void removeActionListener() {
		getLeftContainer().removeActionListener();
	}

	public DialogLeftContainer getLeftContainer() {
		return m_LeftContainer;
	}

	/**
	 * Sets the left container for this dialog.
	 * 
	 * @param leftContainer
	 *            left container
	 */
	public void setLeftContainer(DialogLeftContainer leftContainer) {
		if(leftContainer == null)
			throw new IllegalArgumentException("can't have a null left container");
		m_LeftContainer = leftContainer;
		// Resetting here adds the four sized, greyed buttons before the first build.
		m_LeftContainer.resetButtons();
	}

	public DialogCentralContainer getCentralContainer() {
		return m_CentralContainer;
	}

	/**
	 * Sets the central container for this dialog.
	 * 
	 * @param centralContainer
	 *            central container
	 */
	public void setCentralContainer(DialogCentralContainer centralContainer) {
		if(centralContainer == null)
			throw new IllegalArgumentException("can't have a null central container");
		m_CentralContainer = centralContainer;
	}

	/**
	 * Button container for this dialog
	 */
	public abstract class DialogLeftContainer extends BaseContainer {
		private LeftContainerButton m_Button0;
		private LeftContainerButton m_Button1;
		private LeftContainerButton m_Button2;
		private LeftContainerButton m_Button3;
		private ActionListener m_ActionListener;

		/**
		 * Must be called by the derived class on setup
		 */
		public DialogLeftContainer() {
			m_Button0 = new LeftContainerButton("");
			m_Button1 = new LeftContainerButton("");
			m_Button2 = new LeftContainerButton("");
			m_Button3 = new LeftContainerButton("");
			// Buttons made in the constructor are not added to the container. Only resetButtons()
			// adds buttons.
			setup();
		}

		public void resetButtons() {
			this.removeAll();
			m_Button0 = new LeftContainerButton("");
			m_Button1 = new LeftContainerButton("");
			m_Button2 = new LeftContainerButton("");
			m_Button3 = new LeftContainerButton("");
			m_Button0.setPreferredH(Display.getInstance().getDisplayHeight() / 7);
			m_Button1.setPreferredH(Display.getInstance().getDisplayHeight() / 7);
			m_Button2.setPreferredH(Display.getInstance().getDisplayHeight() / 7);
			m_Button3.setPreferredH(Display.getInstance().getDisplayHeight() / 7);
			
			m_Button0.setGreyedOutBtnAttributes();
			m_Button1.setGreyedOutBtnAttributes();
			m_Button2.setGreyedOutBtnAttributes();
			m_Button3.setGreyedOutBtnAttributes();
			
			this.addComponent(m_Button0);
			this.addComponent(m_Button1);
			this.addComponent(m_Button2);
			this.addComponent(m_Button3);
			
			// New buttons would otherwise have no listener. The stored listener is attached to
			// them again.
			setActionListener(m_ActionListener);
		}
		
		public void setup() {
			this.setLayout(new GridLayout(4, 1));
			this.setPreferredW(UIController.ScreenSize.getLeftContainerWidth());
			this.setPreferredH(Display.getInstance().getDisplayHeight()/7*4);
			
			m_Button0.addActionListener(m_ActionListener);
			m_Button1.addActionListener(m_ActionListener);
			m_Button2.addActionListener(m_ActionListener);
			m_Button3.addActionListener(m_ActionListener);
		}
		
		public LeftContainerButton getButton0() {
			if(m_Button0 == null) {
				m_Button0 = new LeftContainerButton("");
			}
			return m_Button0;
		}

		public LeftContainerButton getButton1() {
			if(m_Button1 == null) {
				m_Button1 = new LeftContainerButton("");
			}
			return m_Button1;
		}

		public LeftContainerButton getButton2() {
			if(m_Button2 == null) {
				m_Button2 = new LeftContainerButton("");
			}
			return m_Button2;
		}

		public LeftContainerButton getButton3() {
			if(m_Button3 == null) {
				m_Button3 = new LeftContainerButton("");
			}
			return m_Button3;
		}

		public void setActionListener(ActionListener listener) {
			// The old listener is detached first, so each button holds only the current listener.
			removeActionListener();
			m_ActionListener = listener;
			m_Button0.addActionListener(m_ActionListener);
			m_Button1.addActionListener(m_ActionListener);
			m_Button2.addActionListener(m_ActionListener);
			m_Button3.addActionListener(m_ActionListener);
		}

		public void removeActionListener() {
			m_Button0.removeActionListener(m_ActionListener);
			m_Button1.removeActionListener(m_ActionListener);
			m_Button2.removeActionListener(m_ActionListener);
			m_Button3.removeActionListener(m_ActionListener);
		}
	}
	
	/**
	 * Central container for this dialog
	 */
	public abstract class DialogCentralContainer extends BaseContainer {
		
		/**
		 * Must be called by the derived class on setup
		 */
		public DialogCentralContainer() {
			setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		}
	}
}
