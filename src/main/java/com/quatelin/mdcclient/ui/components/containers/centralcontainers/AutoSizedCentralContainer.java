package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontRadioButton;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Border;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to contain a dynamic array of components for all of the central component screens
 * Gives the screens ability to handle varying number of components
 * 
 */
public class AutoSizedCentralContainer extends CentralContainer {
    /**
     * Number of columns
     */
    private int m_cols=1;

    /**
     * Number of rows (for height)
     */
    private int m_rows=0;
    
    /**
     * How much padding to use
     */
    private int m_padding;
    
    /**
     * Whether or not to use a divider line between columns
     */
    private boolean m_useDivider = false;
    
    /**
     * List of the components to arrange
     */
    private ArrayList<?> m_Contents;
    
    /**
     * Maximum width of the components
     */
    private int m_MaxWidth;
    
    /**
     * Whether or not this container is being used for looping
     */
    private boolean m_Loop;
    
    /**
     * Stores the current number of loops inserted
     */
    private int m_loopCount=0;
    
    /**
     * Stores the current loop the user is on when in value entry screen
     */
    private int m_currentLoop=0;
    
    /**
     * Stores the preferred height for trimming
     */
    private int m_height=0;
    
    /**
     * Stores the preferred maximum width
     */
    private int m_width=0;
    
    /**
     * Default constructor
     */
    public AutoSizedCentralContainer() {
        super();
        setLayout(new FlowLayout());
        setScrollableY(true);
    }
    
    /**
     * Constructor with given maximum widths
     * @param contents 
     * @param maxWidth
     * @param loop
     */
    public AutoSizedCentralContainer(ArrayList<?> contents, int maxWidth, boolean loop) {
        // Runs the default setup first, so the preferred width read below is already the central
        // panel width.
        this();
        // Save our contents, max width, and looping indicator
        m_Contents = contents;
        m_MaxWidth = maxWidth;
        m_Loop = loop;
        
        // Calculate the number of columns we should have
        m_cols = Math.max(m_cols, (int)Math.floor(getPreferredW()/(double)m_MaxWidth));
        // setupContents derives the padding from m_cols, so the column count must be set first.
        setupContents();
    }
    
    /**
     * Constructor for an extra row indicating the screen is looping
     * @param contents
     * @param loop
     * @param questionWidth
     * @param maxAnswerWidth
     * @param padding
     * @param sameLine
     */
    public AutoSizedCentralContainer(ArrayList<?> contents, 
            boolean loop, int questionWidth, int maxAnswerWidth,  int padding, boolean sameLine) {
        this();
        
        // Save our contents, max width, and looping indicator
        m_Contents = contents;
        m_MaxWidth = maxAnswerWidth;
        m_Loop = loop;
        m_padding = padding;
        
        // Calculate the number of columns we should have
        int maxwidth;
        
        // When the question sits on the same line as the answers, its width is taken out of the
        // space left for answer columns.
        if (sameLine)
            maxwidth = UIController.getInstance().getScreenWidth() - 
                       BaseScreen.getLeftContainerWidth() - questionWidth;
        else
            maxwidth = UIController.getInstance().getScreenWidth() - 
                       BaseScreen.getLeftContainerWidth();
        
        // Each column costs its answer width plus one padding; e.g. 300 px left with width 60 and
        // padding 10 gives floor(300/70) = 4 columns, never fewer than one.
        m_cols = Math.max(m_cols, (int)Math.floor((double)maxwidth / 
                          (m_MaxWidth + m_padding)));
        arrangeContents();
    }
    
    /**
     * Replaces our components with the passed components
     */
    public void clone(AutoSizedCentralContainer toClone) {
        m_cols = toClone.m_cols;
        m_rows = toClone.m_rows;
        m_padding = toClone.m_padding;
        m_useDivider = toClone.m_useDivider;
        m_Contents = toClone.m_Contents;
        m_MaxWidth = toClone.m_MaxWidth;
        m_Loop = toClone.m_Loop;
        m_loopCount = toClone.m_loopCount;
        m_currentLoop = toClone.m_currentLoop;
        m_height = toClone.m_height;
        m_width = toClone.m_width;
    }
    
    /**
     * Set up the components for the container.
     */
    private void setupContents() {
        // calculate height width, using contents
        if (m_cols<=2)
            m_padding = getPreferredW() - m_cols * m_MaxWidth - 10;
        else
            m_padding = (int)((getPreferredW() - m_cols * m_MaxWidth) * 0.4);
        
        arrangeContents();
    }

    /**
     * Builds the tables to the container
     */
    public void arrangeContents() {
        // remove ourselves and add back in row by row
        removeAll();
        int col = 0;
        int cWidth = 0;
        
        // Prepare to figure out the height and width of our container
        for(int i = 0; i < m_Contents.size(); ++i) {
            PromptItem prompt = UsefulTools.as(PromptItem.class, m_Contents.get(i));
            MediumFontRadioButton rb = UsefulTools.as(MediumFontRadioButton.class, m_Contents.get(i));
            
            // A new row starts at the first column, for any prompt without option bit 8, or when a
            // radio button no longer fits in the width left on the line.
            if (col == 0 ||
                (prompt != null && ((prompt.getOption() & 8) != 8)) ||
                (rb != null && ((UIController.getInstance().getScreenWidth() - BaseScreen.getLeftContainerWidth() - cWidth) < rb.getPreferredW()))) {
                // Fill the line if we have radio buttons
                if(cWidth > 0 || rb != null) {
                    Container filler = new Container();
                    // The filler takes up the rest of the line so the flow layout wraps the next
                    // item onto a new row.
                    cWidth = UIController.getInstance().getScreenWidth() - BaseScreen.getLeftContainerWidth() - cWidth - m_padding;
                    filler.setPreferredW(cWidth);
                    addComponent(filler);
                }
                
                // Count the new row
                m_rows++;
               
                // Add the height to our container
                m_height += prompt != null ? prompt.getPreferredH() : rb.getPreferredH();
                
                // Reset width counter
                col = 0;
                cWidth = 0;
            }
            
            if(prompt != null) {
                prompt.setPreferredW(m_MaxWidth);
                // A component can sit in only one container, so it is detached from any earlier
                // parent before being added here.
                if(prompt.getParent() != null)
                    prompt.getParent().removeComponent(prompt);
                addComponent(prompt);
                cWidth += m_MaxWidth;
            }else if(rb != null){
                rb.setPreferredW(m_MaxWidth);
                if(rb.getParent() != null)
                    rb.getParent().removeComponent(rb);
                addComponent(rb); 
                cWidth += m_MaxWidth;
            }else{
                new WirelessClientException("Error attempting to add component to screen");
            }
            
            ++col;
            
            // Reset column count
            if(col >= m_cols)
                col = 0;
            else{// add in divider if not last in column
                Container border = new Container(new FlowLayout());
                MediumFontLabel blank = new MediumFontLabel("");
                blank.setPreferredW(m_padding);
                border.addComponent(blank);
                
                if (m_useDivider)
                    border.getStyle().setBorder(Border.createLineBorder((m_padding/2)+1, 0xFF000000), false);
                addComponent(border);
                cWidth += m_padding;
            }
            
            // Tracks the widest row so trim() can size the container to it.
            m_width = Math.max(m_width, cWidth);
        }
        
        revalidate();
    }
    
    /**
     * Returns the amount of padding for this container
     * @return
     */
    public int getSpacing(){
        return m_padding;
    }
    
    /**
     * Applies the height and width gathered by arrangeContents as the preferred size and returns
     * the height.
     */
    public int trim(){
        setPreferredH(m_height);
        setPreferredW(m_width);
        return m_height;
    }
    
    public boolean isLooped(){
        return m_Loop;
    }
    
    public int getLoopCount(){
        return m_loopCount;
    }
    
    public int getCurrentLoop(){
        return m_currentLoop;
    }
    
    public void setCurrentLoop(int loop){
        m_currentLoop = loop;
    }
    
    /**
     * Nothing changes unless the current loop's answers were saved first; the new loop then
     * becomes the current one.
     */
    public void incrementLoopCount(){
        // Save all our changes for the loop (if any)
        if( !saveLoop())
            return;
        
        ++m_loopCount;
        setCurrentLoop(m_loopCount);
                
        // Clear the current values of the question area
        Iterator<?> i = ((FareItemArrayList)m_Contents).iterator();
        while(i.hasNext()){
            PromptItem p = (PromptItem)i.next();
            if((p.getOption() & 4) != 4)
                p.getAnswer().reset();
        }
    }
    
    /**
     * Stores each prompt's displayed value directly, with no per-loop fields.
     */
    private void saveAnswers(){
        // Save all of our answers for the loop to the current prompt answers
        for(int j=0; j<m_Contents.size(); ++j){
            PromptItem content = UsefulTools.as(PromptItem.class, m_Contents.get(j));
            if(content != null){
                content.setPromptAnswer(content.getAnswer().getValue());                                        
            }
        }
    }
    
    /**
     * Looped prompt answers hold one tab-separated field per loop, indexed by m_currentLoop.
     * Returns true on every path.
     */
    public boolean saveLoop(){
        if(!isLooped()){
            saveAnswers();
            return true;
        }
            
        // Save all of our answers for the loop to the current prompt answers
        for(int j=0; j<m_Contents.size(); ++j){
            PromptItem content = UsefulTools.as(
                    PromptItem.class, m_Contents.get(j));
            if(content != null){
                String answer = "";
                String[] answers = StringHelpers.split(content.getPromptAnswer(), '\t', true);
                // An existing field for this loop is overwritten; otherwise the value is appended
                // as a new field.
                if(answers!=null && m_currentLoop < answers.length){
                    answers[m_currentLoop] = content.getAnswer().getValue();
                    // E.g. "a\tb\tc" with loop 1 set to "x" joins to "\ta\tx\tc", which the
                    // substring below turns into "a\tx\tc".
                    for(int i=0; i<answers.length; ++i)
                        answer += "\t" + answers[i];
                } else
                    answer = (answers == null || answers.length == 0 ? "" : "\t" + content.getPromptAnswer())
                            + "\t" + content.getAnswer().getValue();

                answer = answer.substring(1);
                // New answer
                content.setPromptAnswer(answer);
            }
        }
        return true;
    }
    
    /**
     * No-op on the last loop. Saves before moving so edits to the current loop are kept.
     */
    public void getNextLoop(){
        if(m_currentLoop==m_loopCount)
            return;
        
        // Save all our changes for the loop (if any)
        if(!saveLoop())
            return;
        
        ++m_currentLoop;
        
        // Update the contents
        updateContents();
    }
    
    /**
     * No-op on the first loop; saves before moving back for the same reason.
     */
    public void getPreviousLoop(){
        if(m_currentLoop<=0)
            return;
        
        // Save all our changes for the loop (if any)
        if(!saveLoop())
            return;

        --m_currentLoop;
        
        // Update the contents
        updateContents();
    }
    
    /**
     * Shows the field at m_currentLoop of each stored answer; each answer needs at least
     * m_currentLoop+1 fields.
     */
    private void updateContents(){
        for(int i=0; i<m_Contents.size(); ++i){
            PromptItem content = UsefulTools.as(
                    PromptItem.class, m_Contents.get(i));
            if(content != null){
                String[] answers = StringHelpers.split(content.getPromptAnswer(), '\t', true);
                content.getAnswer().setValue(answers[m_currentLoop]);
            }
        }
    }
    
    /**
     * Clears only the displayed values; stored prompt answers are left as they are.
     */
    public void resetLoop(){
        for(int i=0; i<m_Contents.size(); ++i){
            PromptItem content = UsefulTools.as(
                    PromptItem.class, m_Contents.get(i));
            if(content != null){
                content.getAnswer().reset();
            }
        }
    }

    public ArrayList<?> getContents(){
        return m_Contents;
    }
    
    /**
     * Contents of any other list type count as valid. Stops at the first non-skipped item whose
     * answer is empty or zero without that being allowed, shows an error, and returns false.
     */
    public boolean validEntries(){
        FareItemArrayList items = UsefulTools.as(FareItemArrayList.class, m_Contents);
        
        if(items == null)
            return true;
        
        for(int i=0; i<items.size(); ++i){
            if(!items.get(i).isSkipped()){
                if(items.get(i).getAnswer().isEmptyOrZero()){
                	if(!items.get(i).allowEmptyOrZero()){
	                    UIController.getInstance().showException(AlertsText.error(), 
	                            String.format(StringsText.invalidAnswer(),items.get(i).getQuestion().getText()));
	                    return false;
                	}
                }
            }
        }
        
        return true;
    }
    
    public boolean hasChanged(){
        // Requires contents to be a FareItemArrayList.
        return ((FareItemArrayList)m_Contents).hasChanged();
    }
    
    /**
     * With no extra loops only the displayed values are cleared; otherwise the current loop's
     * field is dropped from every stored answer and the previous loop, if any, is shown.
     */
    public void deleteScreen(){
        // Reset the contents of the loop if this is the first one
        if(m_loopCount<=0)
            resetLoop();
        else {
            // We are on a "+" looped screen
            --m_loopCount;
            
            // Remove the current "loop" contents from the prompt item answers
            for(int i=0; i<m_Contents.size(); ++i){
                PromptItem content = UsefulTools.as(PromptItem.class, m_Contents.get(i));
                if(content != null){
                    String answer = "";
                    String[] answers = StringHelpers.split(content.getPromptAnswer(), '\t', true);
                    for(int j=0; j<answers.length; ++j)
                        if(j!=m_currentLoop)
                            answer += "\t" + answers[j];
                    if(answer.length() > 0)
                        answer = answer.substring(1);

                    // New answer
                    content.setPromptAnswer(answer);
                }
            }
            
            // Decrement the current loop if we are on a loop later than the first
            if(m_currentLoop>0)
                --m_currentLoop;
            
            updateContents();
        }
    }
}
