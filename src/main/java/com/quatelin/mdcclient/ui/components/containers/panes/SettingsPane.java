package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.SettingData;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

/**
 * SettingsPane class.
 */
public abstract class SettingsPane extends LeftButtonPane {
    
    /** True if the GPS setting is conflicted. */
    protected boolean m_isGPSConflicted = false;
    
    /** Next Screen to display. */
    protected DisplayContainer m_NextScreen;
    
    /** Array of SettingContainer objects to display. */
    private SettingContainer[] m_SettingContainers;
    
    /** True if the descriptions should be included. */
    protected boolean m_isDescriptionEnabled = false;
            
    /**
     * @return The array of SettingContainer objects to display.
     */
    protected SettingContainer[] getSettingContainers() {
        return m_SettingContainers;
    }
    
    /** 
     * Constructor. 
     */
    public SettingsPane(boolean fullScreen) {
        super(fullScreen);
        
        // This runs inside the constructor, so subclass field initializers have not run yet when
        // getSettingData() and load() are called. The containers are built first so that load()
        // has containers to fill.
        initializeContainers(getSettingData());
        
        load();
    }
    
    /**
     * Method to initialize the SettingsContainers inorder to be displayed.
     * 
     * @param _settings The array of SettingData Values to be mapped into containers.
     */
    private void initializeContainers(SettingData[] _settings) {
        // A null array is rejected. An empty array is accepted and gives a pane with no settings.
        if (_settings == null) {
            throw new IllegalArgumentException("Settings screens must have their settings prompts defined.");
        }
            
        // Initialize the array.
        m_SettingContainers = new SettingContainer[_settings.length];
    
        // There is one container per SettingData, at the same index, so subclasses can match
        // containers to settings by position.
        for (int i=0; i < _settings.length; i++)
            m_SettingContainers[i] = new SettingContainer(_settings[i]);
    }
    
    /**
     * Method to wire page to the corresponding button events.
     * 
     * @param ae The method that the events that are associated with this page.
     */
    public abstract void actionPerformed(ActionEvent ae);
   
    /**
     * @return The array of SettingData Objects to map to the Containers to display. 
     */
    protected abstract SettingData[] getSettingData();
    
    /** Method to load the data. */
    protected abstract void load();
    
    /** Method to save the data. */
    protected abstract void save();
    
    /**
     * SettingContainer Class.
     * Class is meant to take a SettingData value and convert it into a viewable Container. 
     * Class can maintain a question, description, and other settings values it may have to keep track of.
     */
    protected class SettingContainer extends Container implements Buildable {
        /** Box Layout .*/
        final BoxLayout m_Layout = new BoxLayout(BoxLayout.Y_AXIS);
        
        /** Question Label. */
        final MediumLabel m_QuestionLabel;
        
        /** Setting Description. */
        final SmallTextArea m_Description;
        
        /** Setting Bit Value. */
        final MediumLabel m_BitPackLabel;

        /** Answer prompt container. */
        final AbstractAnswer m_AnswerContainer;
        
        /**
         * Constructor.
         * @param _data The SettingData to map into the Container.
         */
        public SettingContainer(SettingData _data) {
            setLayout(m_Layout);
            
            m_QuestionLabel = new MediumLabel(_data.getQuestion());
            m_Description = new SmallTextArea(_data.getDescription());
            // Create a label for the bitpack value.
            // This should display 0x%X, where %X is a formatted hex value.
            m_BitPackLabel = new MediumLabel(" - (0x" + Long.toHexString(_data.getBit()) + ")", 0);

            // Multiple-choice settings use their own answers. Every other setting gets a two-entry
            // list where index 0 is on and index 1 is off.
            if (_data.isMultipleChoice()) {
                m_AnswerContainer = PromptContainer.createAnswer(_data.getType(), _data.getAnswers());
            } else {
                String[] values = { ButtonText.on(), ButtonText.off() };
                m_AnswerContainer = PromptContainer.createAnswer(_data.getType(), values);
            }

            
            getStyle().setBorder(Border.createRoundBorder(6, 6));
            getStyle().setMargin(3, 3, 3, 3);
            getStyle().setPadding(5, 5, 5, 5);
            
            // Every setting starts as off (value "1") until load() sets it.
            setSettingAnswerValue(false);
        }
        
        /**
         * @param _Value The Value to set the answer to.
         */
        public void setSettingAnswerValue(boolean _Value) {
            // The mapping is inverted: true stores "0" (the first answer, on) and false stores "1"
            // (off).
            m_AnswerContainer.setValue(_Value ? new String("0") : new String("1"));
        }
        
        /**
         * @return The Value to set the answer to.
         */
        public boolean getSettingAnswerValue() {
            // Only "0" reads as true. Any other value, including "2" from a multiple-choice
            // answer, reads as false.
            return (m_AnswerContainer.getValue().equals("0")) ? true : false;
        }
        
        /**
         * @param _Value The Value to set the answer to.
         */
        public void setSettingAnswerValueMultiple(String _Value) {
            m_AnswerContainer.setValue(_Value);
        }
        
        /**
         * @return The Value to set the answer to.
         */
        public int getSettingAnswerValueTri() {
            // Maps "0" to 0 and "1" to 1. Every other value, for example "2" or "5", collapses to
            // 2.
            int retVal;
            
            String value = m_AnswerContainer.getValue();
            
            if (value.equals("0")) {
                retVal = 0;
            } else if ( value.equals("1")) {
                retVal = 1;
            } else {
                retVal = 2;
            }
            
            return retVal;
        }
        
        /**
         * @return The Value to set the answer to.
         */
        public int getSettingAnswerValueMultiple() {
            String value = m_AnswerContainer.getValue();
            int retVal = 0;
            
            try {
                // A value that does not parse falls back to 0, which cannot be told apart from a
                // real first answer.
                retVal = Integer.parseInt(value);
            } catch (Exception e) {
                // do nothing.
            }
            
            return retVal;
        }
        
        /** 
         * Method to build the container. 
         * Method is meant to be called everytime we need to display the screen.
         */
        public void build() {
            // Children are detached from any earlier parent before being re-added, so build() can
            // run every time the screen is shown.
            removeAll();
            
            m_QuestionLabel.removeFromParent();
            m_Description.removeFromParent();
            m_AnswerContainer.removeFromParent();
            m_BitPackLabel.removeFromParent();
            
            // With descriptions on, the setting shows the question, its bit label and its
            // description. With them off, an empty container takes the place of that block.
            if (m_isDescriptionEnabled) {
                addComponent(m_QuestionLabel);
                addComponent(m_BitPackLabel);
                addComponent(m_Description);
            }
            else {
                addComponent(m_QuestionLabel);
                // Make another container to offset the blank space.
                addComponent(new Container());
            }
            
            // The answer always comes last, followed by a trailing spacer, in both modes.
            addComponent(m_AnswerContainer);
            // Make another container to offset the blank space.
            addComponent(new Container());
        }
        
    }
    
    /**
     * SmallTextArea Class. 
     * Class is meant to set the standard of the Setting's description to a smaller, more condensed font.
     */
    protected class SmallTextArea extends TextArea {
        /**
         * Constructor.
         * @param _string The string to display for this text area.
         */
        public SmallTextArea(String _string) {
            super(_string);
            setSingleLineTextArea(false);
            setGrowByContent(true);
            // When disabled, the text area is read-only and takes no focus. This is why
            // initRowString() wraps using the disabled style.
            setEnabled(false);

            // The same small scaled font is set on every style, so the text keeps its size
            // whether it is selected or not.
            Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            getStyle().setFont(font, false);
            getDisabledStyle().setFont(font, false);
            getUnselectedStyle().setFont(font, false);
            getSelectedStyle().setFont(font, false); 
            
            int w = font.charWidth('W');
            System.out.println(w);
        } 
        /** {@inheritDoc} */
        protected void initRowString() {
            // Rows are measured with the disabled style, the one actually drawn, so line breaks
            // match the small font.
            initRowString(getDisabledStyle());
        } 
              
    }
    
    /**
     * SettingsCentralContainer class.
     */
    public class SettingsCentralContainer extends CentralContainer {
        /**
         * Constructor.
         */
        public SettingsCentralContainer() {
            setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        }
        
        /** {@inheritDoc} */
        public void build() {
            removeAll();
            
            // Each setting is rebuilt so it picks up the current description flag before it is
            // added.
            for (SettingContainer setCont : getSettingContainers()) {
                setCont.build();
                addComponent(setCont);
            }
            
            // The preferred height is set to the full scroll height so the container is as tall as
            // all its settings together.
            calcPreferredSize();
            setPreferredH(this.getScrollDimension().getHeight() );
        }
    }

    /**
     * SettingsLeftContainer class.
     */
    public class SettingsLeftContainer extends LeftContainer {

        /** {@inheritDoc} */
        public void build() {
            getButton0().setText(ButtonText.save());
            getButton0().setDefaultAttributes();
            // Button 1 works as a toggle. It reads "hide" while descriptions are shown and
            // "detail" while they are hidden.
            if (m_isDescriptionEnabled) {
                getButton1().setText(ButtonText.hide());
            }
            else {
                getButton1().setText(ButtonText.detail());
            }
            getButton1().setDefaultAttributes();
            getButton4().setText(ButtonText.cancel());
            getButton4().setDefaultAttributes();
        }
    }
}
