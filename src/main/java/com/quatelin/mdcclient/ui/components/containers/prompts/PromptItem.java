/*
 * Builds a prompt row: a question label plus an answer widget chosen by a numeric type, with a
 * skip button that toggles the row into a skipped state. Each constructor sets the type, wires the
 * skip button to performSkip, fills the choices, calls createAnswer, and records the answer's
 * current value as the baseline for hasChanged. The first and second constructors then call
 * setOption, which sets layout, alignment and the empty-or-zero rule. setOption and performSkip
 * both rebuild the child list with removeAll, so which components are shown depends on which of
 * them ran last. While skipped, getPromptAnswer returns a backspace character instead of the
 * stored answer.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AlphaAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.CounterAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.ListAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.MediumFontRadioAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.MoneyAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.NumberAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

public class PromptItem extends Container{

    /**
     * Filled by getChoices or setChoices before createAnswer hands it to list, radio and signature
     * answers.
     */
    private String[] m_Choices;
    private AbstractAnswer m_Answer;
    private MediumFontLabel m_Question;
    private PromptsListItem m_Prompt;

    /**
     * Selects the answer class in createAnswer: 1 money, 2 number, 3 alpha, 4 list, 5 counter, 6
     * radio, 7 signature; any other value creates no answer.
     */
    private int m_Type = 0;
    private int m_Options = 0;
    private int m_Screen = 0;
    /**
     * Written only by setPromptAnswer; getPromptAnswer hides it while the prompt is skipped.
     */
    private String m_PromptAnswer = "";
    private boolean m_isSkipped = false;
    /**
     * Starts true and is recomputed from bit 0x40 on every setOption call.
     */
    private boolean m_allowEmpty = true;
    private int key = 0xffffffff;

    /**
     * Created in every constructor, but only performSkip places it in the container.
     */
    private MediumFontButton m_Optional;
    /**
     * Baseline compared by hasChanged; refreshed by setDefault.
     */
    private String m_Default;



    /**
     * Parses choices out of the question for types 4, 6 and 7, creates the label with style 1 and
     * resizes it to 22.0F. It then finishes with option 0.
     */
    public PromptItem(String question, int type) {

        super();

        // Set first because the switch below and createAnswer both read the type.
        setType(type);
        m_Optional = new MediumFontButton(ButtonText.skip());

        // Hook up the listener for the optional button
        m_Optional.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                performSkip();
            }
        });

        m_Optional.setVisible(true);
        m_Optional.setEnabled(true);

        String q = "";

        // List, radio and signature prompts carry their choices after the question, tab separated
        switch (getType()) {
            // For example "Colour\tRed\tBlue" gives the label "Colour" and the choices {"Red",
            // "Blue"}.
            case 4: {
                q = getChoices(question);
                break;
            }
            case 6: {
                q = getChoices(question);
                break;
            }
            case 7: {
                q = getChoices(question);
                break;
            }
            default: {
                q = question;
                break;
            }
        }

        m_Question = new MediumFontLabel(q, 1);
        m_Question.setFont(1, 22.0F);

        // Must run after getChoices so that m_Choices is already populated for types 4, 6 and 7.
        createAnswer();

        // Types outside 1 to 7 leave m_Answer null, so a default is captured only when an answer
        // exists.
        if (m_Answer != null) {
            m_Default = m_Answer.getValue();
        }

            this.addComponent(m_Question);
            if(m_Answer != null) {
                this.addComponent(m_Answer);
            }
            // Option 0 clears every bit: left alignment, X_AXIS layout, and empty or zero answers
            // allowed.
            setOption(0);
    }

    /**
     * Takes the choices ready-made instead of parsing them from the question, and creates the
     * label with style 0 and no size override. It then applies the caller's option bits and
     * records the screen number.
     */
    public PromptItem(String question, String[] choices, int type, int option, int screen) {
        super();

        setType(type);
        m_Optional = new MediumFontButton(ButtonText.skip());

        // Hook up the listener for the optional button
        m_Optional.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                performSkip();
            }
        });

        m_Optional.setVisible(true);
        m_Optional.setEnabled(true);

        m_Question = new MediumFontLabel(question, 0);

        // Must precede createAnswer, which passes m_Choices to list, radio and signature answers.
        setChoices(choices);
        createAnswer();

        m_Default = m_Answer.getValue();

        this.addComponent(m_Question);
        this.addComponent(m_Answer);

        setOption(option);
        setScreen(screen);
    }


    /**
     * Delegates with the prompt's value as question text and its flags as the type, so
     * tab-separated choices in the value are split out and the option stays 0.
     */
    public PromptItem(PromptsListItem prompt) 
    {
        this(prompt.getValue(),prompt.getFlags());

        setPrompt(prompt);
    }

    /**
     * Only assigns m_Answer; adding it to the container is left to the caller. An unmatched type
     * leaves m_Answer as it was, which is null during construction.
     */
    private void createAnswer() {
        switch (getType()) {
            case 1: {
                setAnswer(new MoneyAnswer(""));
                break;
            }
            case 2: {
                setAnswer(new NumberAnswer(""));
                break;
            }
            case 3: {
                setAnswer(new AlphaAnswer("", ""));
                break;
            }
            case 4: {
                setAnswer(new ListAnswer(m_Choices));
                break;
            }
            case 5: {
                setAnswer(new CounterAnswer("", 0, false));
                break;
            }
            case 6:
            {
                setAnswer(new MediumFontRadioAnswer(m_Choices));

                break;
            }
            case 7:
            {
                setAnswer(new SignatureAnswer(m_Choices));
                break;
            }
            default:
                break;
        }
    }

    /**
     * @return the m_Answer
     */
    public AbstractAnswer getAnswer() {
        return m_Answer;
    }

    /**
     * @param answer the m_Answer to set
     */
    public void setAnswer(AbstractAnswer answer) {
        m_Answer = answer;
    }

    public void setType(int type) {
        m_Type = type;
    }

    public int getType() {
        return m_Type;
    }

    public MediumFontLabel getQuestion() {
        return m_Question;
    }

    /**
     * Splits on tabs, stores every term after the first through setChoices and returns the first
     * term as the question text. For example, "Pay?\tYes\tNo" returns "Pay?" and stores {"Yes",
     * "No"}.
     */
    public String getChoices(String c) {
        String[] terms = StringHelpers.split(c, '\t', false);
        String[] choices = new String[terms.length - 1];

        for (int i = 1; i < terms.length; i++) {
            choices[i - 1] = terms[i];
        }
        this.setChoices(choices);

        c = terms[0];

        return c;
    }

    /**
     * Applies option bits. 0x10 gives the question RIGHT instead of LEFT alignment, 0x20 switches to
     * a Y_AXIS BoxLayout, 0x40 disallows empty or zero answers, and 0x02 is only logged.
     */
    public void setOption(int option) {

        // Stored before the bit tests so that getOption reflects the latest call.
        m_Options = option;

        if ((m_Options & 0x10) == 0x10) {
            m_Question.getStyle().setAlignment(Component.RIGHT);
        } else {
            m_Question.getStyle().setAlignment(Component.LEFT);
        }

        if ((m_Options & 0x20) == 0x20) {
            this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

            //center the button
            if(m_Answer.getType() == 6) {
                // The cast relies on type 6 being a MediumFontRadioAnswer, whose constructor
                // passes 6 to its superclass. The answer is taken out, rearranged and re-added so
                // its buttons are laid out again for the vertical layout.
                this.removeComponent(m_Answer);
                ((MediumFontRadioAnswer)m_Answer).arrangeContents();
                this.addComponent(m_Answer);
            }
        } else {
            this.setLayout(new BoxLayout(BoxLayout.X_AXIS));
        }

        // Rebuilds the children as question then answer, which also drops the skip button if
        // performSkip had added it.
        this.removeAll();
        this.addComponent(m_Question);
        if(m_Answer != null) {
            this.addComponent(m_Answer);
        }
        
        // Logs only when bit 0x02 is set and DEBUG_FLAG masked with DEBUG_CAT_WARN equals 4.
        if (((m_Options & 0x2) == 0x2) && ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L))
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Prompt "+m_Question.getText()+" was expecting to use the optional bit value x02 which is currently unsupported.", RMLogger.DEBUG_CAT_WARN);
        }
        
        // A set 0x40 bit forbids empty or zero answers. For example, option 0x50 gives right
        // alignment and forbids them, while 0x10 gives right alignment and allows them.
        setAllowEmptyOrZero((m_Options & 0x40) != 0x40);
        // Needed so the new layout and children are laid out again.
        this.revalidate();
    }

    public void setChoices(String[] c) {
        m_Choices = c;
    }

    public int getOption() {
        return m_Options;
    }

    public void setScreen(int screen) {
        m_Screen = screen;
    }

    public int getScreen() {
        return m_Screen;
    }

    private void setPrompt(PromptsListItem p) 
    {
        m_Prompt = p;
    }

    public PromptsListItem getPrompt() 
    {
        return m_Prompt;
    }

    /**
     * While skipped, the stored answer is ignored and "\b" is returned, a value distinct from an
     * empty answer.
     */
    public String getPromptAnswer() {
        if (m_isSkipped) {
            return "\b";
        }

        return m_PromptAnswer;
    }

    public void setPromptAnswer(String s) 
    {
        m_PromptAnswer = s;
    }

    /**
     * Each press flips the state, so a second press restores the prompt. Both branches put the
     * button first and re-add the question; only the unskipped branch re-adds the answer.
     * removeAll keeps whatever layout setOption chose.
     */
    private void performSkip() 
    {
        m_isSkipped = !m_isSkipped;

        if (m_isSkipped) {
            m_Optional.setText(ButtonText.skipped());

            this.removeAll();
            this.addComponent(m_Optional);
            this.addComponent(m_Question);
        } else {
            m_Optional.setText(ButtonText.skip());

            this.removeAll();
            this.addComponent(m_Optional);
            this.addComponent(m_Question);
            this.addComponent(m_Answer);
        }

        this.revalidate();
    }

    public boolean isSkipped() 
    {
        return m_isSkipped;
    }

    /**
     * Compares by compareTo against the snapshot. For radio answers getValue also rewrites the
     * stored value from the current selection.
     */
    public boolean hasChanged() {
        String current = m_Answer.getValue();

        return (m_Default.compareTo(current) != 0);
    }

    /**
     * Makes the current value the new baseline, so hasChanged returns false until the answer
     * changes again.
     */
    public void setDefault() {
        m_Default = m_Answer.getValue();
    }

/**
 * Sets whether this control may have a value of 'empty' or '0'.
 * @param flag True if an empty or 0 value is allowed.
 */
    public void setAllowEmptyOrZero(boolean flag)
    {
        m_allowEmpty = flag;
    }
/**
 * Allow Empty or Zero.
 * This method is used to determine whether or not this control is allowed to have a value of 'empty' or '0'
 * @return True = empty or 0 value is allowed
 * False= it is not.
 */
    public boolean allowEmptyOrZero()
    {
        return m_allowEmpty;
    }



    /**
     * This is the key for this object in the hash map
     * @param key The hash map key
     */
    public void setKey(int key) {
        this.key = key;
    }   
}
