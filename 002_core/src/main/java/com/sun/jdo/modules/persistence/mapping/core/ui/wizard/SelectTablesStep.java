/*
 * A wizard page that picks the primary database table for a persistence class and embeds a panel
 * for secondary tables. setStateObject hands in the ClassState, and loadInitialState fills the
 * controls from its TableState, possibly choosing a default schema and a default table found by
 * class name. A table chosen in the combo box or in the browse dialog goes through
 * setSelectedTable. That method validates a cloned TableState with MappingStrategy.prepareAttach
 * before it swaps the state in, reloads the controls and fires a change. The _listenersDisabled
 * flag stops the combo box handler from reacting while the panel refills the box itself, and
 * _launchingSelectorPanel keeps the browse dialog from being opened twice.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.wizard;

import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.DBSchemaSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.SecondaryTablePanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.TableSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.util.DBListElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.StringHelper;
import com.sun.jdo.spi.persistence.utility.logging.Logger;
import com.sun.jdo.spi.persistence.utility.ui.CustomListCellRenderer;
import com.sun.jdo.spi.persistence.utility.ui.IconWrapper;
import com.sun.jdo.spi.persistence.utility.ui.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.openide.WizardDescriptor;
import org.openide.util.UserCancelException;

public class SelectTablesStep extends DefaultWizardPanel
        implements WizardDescriptor.FinishPanel {

    /**
     * One-space spacer for the schema text pane: inserted with the "icon" style it shows the
     * illegal icon, and a second plain copy separates the icon from the schema name.
     */
    private static String PAD = " ";

    /**
     * Class-level mapping state supplied by setStateObject; when a new primary table is accepted,
     * its TableState is replaced with a validated copy rather than edited in place.
     */
    private ClassState mappingStateObject;

    /**
     * Cached TableState of mappingStateObject; both handlers re-read it from mappingStateObject
     * before acting, so they work on the state the class currently holds.
     */
    private TableState tableStateObject;

    /**
     * Embedded secondary table editor; it receives the same ClassState and every replacement
     * TableState, so both parts of the page show one state.
     */
    private SecondaryTablePanel realSecondaryTablePanel;

    /**
     * Items are DBListElement wrappers from loadPrimaryTableInfo, plus an IconWrapper when the
     * mapped table name has no matching table element.
     */
    private JComboBox databasePrimaryTableComboBox;

    private JTextField mappingClassName;

    private JButton browsePrimaryTableButton;

    /**
     * Read-only display of the current schema name, with the illegal icon in front when only the
     * name is known.
     */
    private JTextPane databaseSchemaText;

    /**
     * Calls the inherited init and then appends the secondary table panel; any exception there is
     * only printed, so the page is still created. initStyles runs last and uses
     * databaseSchemaText, which initComponents creates.
     */
    public SelectTablesStep(MapClassWizard wizard) {
        super(wizard);
        try {
            init();
            BuildSecondaryTable();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        initStyles();
    }

    private void initStyles()
    {
        // The label font is applied to the default style, which is also the parent of the icon
        // style, so schema text looks like the surrounding labels.
        Font defaultFont = UIManager.getFont("Label.font");

        StyleContext sc = StyleContext.getDefaultStyleContext();
        Style defStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        // Adds a named "icon" style to the schema pane; loadPrimaryTableInfo fetches it by this
        // name to draw the illegal icon.
        Style iconStyle = databaseSchemaText.addStyle("icon", defStyle);

        StyleConstants.setFontFamily(defStyle, defaultFont.getFamily());
        StyleConstants.setFontSize(defStyle, defaultFont.getSize());

        StyleConstants.setIcon(iconStyle, Util.getIllegalIcon());
    }

    /**
     * Initialize this panel's wizard properties.
     * Implementation will set the following properties:
     * WizardPanel_contentSelectedIndex: 1
     *
     * @throws Exception if panel cannot be initialized.
     */    
    protected void initWizardProperties() throws Exception {
        // Index 1 marks this page as the second entry, counting from zero, in the wizard's list of
        // steps.
        putClientProperty ("WizardPanel_contentSelectedIndex", new Integer (1)); // NOI18N
    }
    
    /**
     * Initialize controls in this panel. This implementation:
     * <ol><li>Calls initComponents().
     * <li>Initializes accessibility properties.</ol>
     *
     * @throws Exception if controls cannot be initialized.
     */    
    protected void initGUI() throws Exception {
        initComponents();
        initAccessibility();
    }
    
    /**
     * Initialize accessibility properties. 
     */
    private void initAccessibility() {
        // The accessible description reuses the same "MSG_page2" text that the top message shows.
        getAccessibleContext().setAccessibleDescription(getMappingContext().getString("MSG_page2"));    //NOI18N
    }
        
    /**
     * Initialize controls in this panel.
     */
    private void initComponents() {
        // Lays the page out on one GridBagLayout: row 0 holds the message across three columns,
        // row 1 the class name, row 2 the primary table label, combo box and browse button, and
        // row 3 the schema. BuildSecondaryTable later adds row 5.
        MappingContext mappingContext = getMappingContext();

        JTextArea localTopMessage = new JTextArea();
        JLabel databaseMappingLabel = new JLabel();
        mappingClassName = new JTextField();
        JLabel databasePrimaryTableLabel = new JLabel();
        databasePrimaryTableComboBox = new JComboBox();
        browsePrimaryTableButton = new JButton();
        JLabel databaseSchemaLabel = new JLabel();

        // Returning false from isManagingFocus lets Tab move focus out of the pane instead of
        // being taken by the pane itself.
        databaseSchemaText = new JTextPane() { // does not manage focus
        public boolean isManagingFocus() {
            return false;
        }
        };

        //====== this =======
        setLayout(new GridBagLayout());
        //======== localTopMessage ========
        localTopMessage.setWrapStyleWord(true);
        localTopMessage.setLineWrap(true);
        localTopMessage.setEditable(false);
        localTopMessage.setColumns(70);
        localTopMessage.setRows(4);
        localTopMessage.setForeground((Color)UIManager.getDefaults().get ("Label.foreground"));
        localTopMessage.setFont(UIManager.getFont("Label.font"));
        StringBuffer lTopMessage = new StringBuffer();
        lTopMessage.append(mappingContext.getString("MSG_page2"));
        localTopMessage.setText(lTopMessage.toString());
        localTopMessage.setBackground((Color)UIManager.getDefaults().get ("Label.background"));
        localTopMessage.setDisabledTextColor((Color)
                UIManager.getDefaults().get ("Label.foreground"));  // use label's font color
        // set minimum size and disable the message area
        localTopMessage.setMinimumSize(new Dimension(460, 48));
        // Disabling the area stops focus and selection; the disabled text color set above keeps
        // the text in the label color.
        localTopMessage.setEnabled(false);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        // Extra height is split by row weight: this row has 20 and the secondary panel row has
        // 100, so with no other weights this row gets 20/120, one sixth.
        gridBagConstraints.weighty = 20.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(localTopMessage, gridBagConstraints);
        //======== databaseMappingLabel ========
        databaseMappingLabel.setText(mappingContext.getString("LBL_class"));
        databaseMappingLabel.setDisplayedMnemonic(mappingContext.getMnemonic("LBL_Mnemonic_class"));
        databaseMappingLabel.setLabelFor(mappingClassName);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(databaseMappingLabel, gridBagConstraints);
        
        //======== mappingClassName ========
        mappingClassName.setEditable(false);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(mappingClassName, gridBagConstraints);

        //======== databasePrimaryTableLabel ========
        databasePrimaryTableLabel.setText(mappingContext.getString("LBL_primary_table"));
        databasePrimaryTableLabel.setDisplayedMnemonic(mappingContext.getMnemonic("LBL_Mnemonic_primary_table"));
        databasePrimaryTableLabel.setLabelFor(databasePrimaryTableComboBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(databasePrimaryTableLabel, gridBagConstraints);
        
        //======== databasePrimaryTableComboBox ========
        databasePrimaryTableComboBox.setModel(new DefaultComboBoxModel());
        databasePrimaryTableComboBox.setRenderer(new CustomListCellRenderer());
        SwingUtils.makeLightWeight(databasePrimaryTableComboBox);
        // All selection changes are routed to databasePrimaryTableComboBoxItemStateChanged, which
        // validates them against the mapping state.
        databasePrimaryTableComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                databasePrimaryTableComboBoxItemStateChanged(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(databasePrimaryTableComboBox, gridBagConstraints);
        
        //======== browseButton ========
        browsePrimaryTableButton.setToolTipText(mappingContext.getString("HINT_BROWSE"));
        browsePrimaryTableButton.setMnemonic (mappingContext.getMnemonic ("CTL_Mnemonic_BROWSE"));
        browsePrimaryTableButton.setText (mappingContext.getString ("CTL_BROWSE"));
        // Opens the table selector dialog through browsePrimaryTableButtonActionPerformed.
        browsePrimaryTableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browsePrimaryTableButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(browsePrimaryTableButton, gridBagConstraints);
        
        //======== databaseSchemaLabel ========
        databaseSchemaLabel.setText(mappingContext.getString("LBL_Schema"));
        databaseSchemaLabel.setDisplayedMnemonic(mappingContext.getMnemonic("LBL_Mnemonic_Schema"));
        databaseSchemaLabel.setLabelFor(databaseSchemaText);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(databaseSchemaLabel, gridBagConstraints);
        
        //======== databaseSchemaText ========
        databaseSchemaText.setToolTipText(mappingContext.getString("HINT_Schema"));
        // The border uses the inactive text field color so the read-only pane looks like a
        // disabled field.
        databaseSchemaText.setBorder (new LineBorder((Color)UIManager.getDefaults().get ("TextField.inactiveForeground")));

        databaseSchemaText.setEditable(false);
        databaseSchemaText.setBackground((Color)UIManager.getDefaults().get ("Label.background"));
        // The minimum height of 21 pixels keeps one line of schema text visible when the layout
        // shrinks.
        databaseSchemaText.setMinimumSize(new Dimension(2, 21));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(databaseSchemaText, gridBagConstraints);
    }

    /**
     * Reacts only to SELECTED events, because a change of selection also fires a DESELECTED event
     * for the old item. It also skips events while loadPrimaryTableInfo is refilling the box.
     */
    private void databasePrimaryTableComboBoxItemStateChanged(ItemEvent evt) {
        // ignore events while loading state (accomplished by disabling listeners)
        if ((areListenersDisabled()) || (ItemEvent.SELECTED != evt.getStateChange())) {
            return;
        }

        // get currently selected table element
        Object lSelectedObj = databasePrimaryTableComboBox.getModel().getSelectedItem();
        TableElement newTable = null;
        // A selection that is not a DBListElement, such as the IconWrapper for a missing table,
        // leaves newTable null, so setSelectedTable unmaps the primary table.
        if ((lSelectedObj != null) && (lSelectedObj instanceof DBListElement)) {
            Object lElement = ((DBListElement)lSelectedObj).getFirstElement();
            newTable = (TableElement)lElement;
        }
        
        // update state & notify listeners
        if (!setSelectedTable(newTable)) {
            // validation of new state failed, restore previous table in combo box
            loadPrimaryTableInfo();
        }
    }

    /**
     * Lets the user pick a primary table in a separate selector dialog, starting from the current
     * table and schema, and applies the result through setSelectedTable.
     */
    private void browsePrimaryTableButtonActionPerformed(ActionEvent evt) {
	// ignore event if a table selector dialog is being launched
	if (_launchingSelectorPanel) {
	    return;
	}
	// The flag is set before the dialog is launched, so a click that arrives before launchWindow
	// returns is ignored. The finally block clears it on every path, cancel included.
	_launchingSelectorPanel = true;
        try {
            // Re-reads the table state because an earlier accepted selection may have replaced the
            // TableState object.
            tableStateObject = mappingStateObject.getTableState();
            TableElement currentPrimaryTable = tableStateObject.getCurrentPrimaryTable();
            MappingContext context = getMappingContext();
            TableElement newPrimary =
                    TableSelectorPanel.launchWindow(context.getString("TITLE_Select_Primary_Table"),
                                                    currentPrimaryTable, tableStateObject.getCurrentSchema(),
                                                    mappingStateObject.getMappingClassElement().getName(),
                                                    context);
            // A null result changes nothing. If validation rejects the table, nothing needs
            // restoring either, because this path never changed the combo box.
            if (null != newPrimary) {
                // table was selected, update state & notify listeners
                setSelectedTable(newPrimary);
            }
        } catch (UserCancelException ue) {
            // A cancelled dialog leaves the state as it was; the finally block still resets the
            // launch flag.
            return;
        } finally {
	    _launchingSelectorPanel = false;
	}
    }

    /**
     * Updates primary table of current table state and notifies listeners.
     * If <code>newTable</code> is <code>null</code> unmaps the table.
     * @param newTable the newly selected primary table; <code>null</code> unmaps the table.
     * @return <code>true</code> if the update was successful; <code>false</code> if validation failed.
     */
    private boolean setSelectedTable(TableElement newTable) {
        // check that selected table is a valid selection
        tableStateObject = mappingStateObject.getTableState();
        // Works on a clone so the live state stays untouched when validation rejects the new
        // table.
        TableState lNewState = (TableState)tableStateObject.clone();
        lNewState.setCurrentPrimaryTable(newTable);

        // update defaultSchema state
        if (newTable != null) {
            // Remembers the chosen table's schema as the default; loadInitialState uses it for
            // classes that have no schema yet. This happens before validation, so a rejected table
            // still sets it.
            DBSchemaSelectorPanel.setDefaultValue(newTable.getDeclaringSchema());
        }

        // validate change and update state
        if (Util.checkForWarning(MappingStrategy.prepareAttach(mappingStateObject.getFieldHolderState(), lNewState))) {
            // table is valid, update state & notify listeners
            replaceTableState(lNewState);

            // notify listeners about change in panel state
            fireChange();
            // True tells the combo box handler that the selection stands; on false it reloads the
            // box to show the previous table again.
            return true;
        }
        return false;
    }

    /**
     * Request focus for this panel.
     */
    public void requestFocus() {
	// Focus goes to the browse button, which stays enabled even when the combo box is disabled
	// because no schema is loaded.
	browsePrimaryTableButton.requestFocus();
    }

    /**
     * Attribute indicating whether listeners should ignore events.
     */
    private boolean _listenersDisabled = false;
    
    /**
     * Attribute indicating whether the table selector panel is being launched.
     */
    private boolean _launchingSelectorPanel = false;
    
    /**
     * Returns true if listeners are disabled, false otherwise.
     */
    private boolean areListenersDisabled() {
        // Checked by the combo box item handler so that changes made by loadPrimaryTableInfo do
        // not re-enter setSelectedTable.
        return _listenersDisabled;
    }
    
    /**
     * Sets the <code>_listenersDisabled</code> attribute to <code>flag</code>.
     * @param flag if <code>true</code>, disables listeners, otherwise enables them.
     */
    private void setListenersDisabled(boolean flag) {
            // Set and cleared only around the refill in loadPrimaryTableInfo, where a finally
            // block restores false.
            _listenersDisabled = flag;
    }
    
    /**
     * Sets the backing object for this panel. 
     */
    public void setStateObject(ClassState mappingObject) {
        // Must be called before any event handler or hasPrimaryTable runs, because those read both
        // state fields. The fields are set first, since loadInitialState reads them.
        mappingStateObject = mappingObject;
        tableStateObject = mappingObject.getTableState();
        
        // set state object reference in secondary table panel
        realSecondaryTablePanel.setStateObject(mappingStateObject);
        
        // load state from object into the panel's components
        loadInitialState();
    }

    /**
     * Adds the secondary table panel in row 5 across all three columns. Its vertical weight of 100
     * gives it most of the spare height, and its zero side insets let it span the full width.
     */
    private void BuildSecondaryTable() {
        MappingContext context = getMappingContext();
        realSecondaryTablePanel = new SecondaryTablePanel(context.getString("LBL_secondary_table"), context);
        realSecondaryTablePanel.setPreferredSize(new Dimension(580, 150));

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.weightx = 100.0;
        gridBagConstraints1.weighty = 100.0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        add(realSecondaryTablePanel, gridBagConstraints1);
    }

    /**
     * Rebuilds the schema text and the combo box from tableStateObject; it is called after every
     * state load or replacement and after a rejected selection.
     */
    private void loadPrimaryTableInfo() {

        // set current schema
        SchemaElement selectedSchema = tableStateObject.getCurrentSchema();
        String schemaName = tableStateObject.getCurrentSchemaName();

        StyleContext sc = StyleContext.getDefaultStyleContext();
        Style defStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        Document doc = databaseSchemaText.getDocument();

        try
        {
            // Clears the pane first, so repeated reloads replace the text instead of appending to
            // it.
            doc.remove(0, doc.getLength());

            // A schema name without a loaded schema element gets the illegal icon and a space in
            // front; for a name "HR" with no element, the pane shows icon, space, "HR".
            if ( (selectedSchema == null) && (StringHelper.isEmpty(schemaName) == false) )
            {
                doc.insertString(doc.getLength(), PAD, databaseSchemaText.getStyle("icon"));    // NOI18N
                doc.insertString(doc.getLength(), PAD, defStyle);    // NOI18N
            }

            doc.insertString(doc.getLength(), schemaName, defStyle);  // NOI18N
        }
        catch (BadLocationException e)
        {
            getMappingContext().getLogger().log(Logger.INFO, "mapping.module.bad_location_exception", e);    //NOI18N
            // If the styled insert fails, the plain schema name is shown without the icon.
            databaseSchemaText.setText(schemaName);
        }

        // Set up primary table items
        setListenersDisabled(true);
        try {
            TableElement selection = tableStateObject.getCurrentPrimaryTable();
            String tableName = tableStateObject.getCurrentPrimaryTableName();
            // Without a schema element there are no candidates, so the box holds only the
            // "unmapped" entry.
            List tTableList = (selectedSchema == null) ? null : TableState.getSortedPrimaryTableCandidates(selectedSchema);
            String unmapped = getMappingContext().getString("VALUE_unmapped");
            DBListElement[] lTableList = (tTableList == null) ? new DBListElement[]{ new DBListElement(unmapped)} :
                                                             DBListElement.convertArray(tTableList, unmapped, false);

            // Replace combo box items with the table candidates
            DefaultComboBoxModel lComboModel = (DefaultComboBoxModel) databasePrimaryTableComboBox.getModel();
            SwingUtils.replaceItems(lComboModel, Arrays.asList(lTableList));
            if (selection != null) {
                // Select current table element
                lComboModel.setSelectedItem(new DBListElement(selection, unmapped));
            } else if (!StringHelper.isEmpty(tableName)) {
                // add non-existing table name with illegal icon
                IconWrapper iconWrapper = new IconWrapper(tableName, Util.getIllegalIcon());
                lComboModel.insertElementAt(iconWrapper, 0);
                lComboModel.setSelectedItem(iconWrapper);
            }
        } finally {
            setListenersDisabled(false);
        }
        // Tables can only be chosen from the list when a schema element is loaded.
        databasePrimaryTableComboBox.setEnabled((selectedSchema != null));
    }

    /**
     * Counts only a resolved table element; a stored table name without an element counts as no
     * primary table.
     */
    protected boolean hasPrimaryTable() {
        return (tableStateObject.getCurrentPrimaryTable() != null);
    }

    /**
     * Loads initial state from the tableStateObject object.
     */
    private void loadInitialState() {
        // Shows the simple class name: "pkg.sub.Employee" gives "Employee". A name with no dot
        // gives index -1, so substring(0) keeps the whole name.
        String className = mappingStateObject.getMappingClassElement().getName();
        int index = className.lastIndexOf('.');

        mappingClassName.setText(className.substring(index + 1));

        // update primary table and schema info
        if (tableStateObject != null)
        {
            // if table exists mapped table name will be the real table name
            String tableName = tableStateObject.getCurrentPrimaryTableName();
            String schemaName = tableStateObject.getCurrentSchemaName();
            SchemaElement schema = tableStateObject.getCurrentSchema();
            // With no schema name, the last schema remembered by setSelectedTable is used, if
            // there is one.
            if (StringHelper.isEmpty(schemaName)) {
                // no schema set, use the default schema
                schema = DBSchemaSelectorPanel.getDefaultSchemaValue();
                if (schema != null) {
                   tableStateObject.setCurrentSchema(schema);
                }
            }
            // search for the table if it is an unmapped primary table
            if ((schema != null) && StringHelper.isEmpty(tableName)) {
                // primary table is not mapped, search for table candidate 
                TableElement table = tableStateObject.getDefaultTableMapping(className);

                if (table == null) {
                    // try search a candidate for the name w/o the branding suffix
                    // empty branding suffixes are dismissed
                    String suffix = getMappingContext().getBrandingSuffix();
                    if (suffix != null) {
                        int len = className.length() - suffix.length();
                        String testSuffix = len > 0 ? className.substring(len) : null;
	
                        if ((testSuffix != null) && testSuffix.equalsIgnoreCase(suffix)) {
                            // remove suffix from class name (ignore case)
                            table = tableStateObject.getDefaultTableMapping(className.substring(0, len));
                        }
		    }
	        }
        		
	        // A found default is written straight into the state, without the prepareAttach check
	        // that setSelectedTable applies.
	        if (table != null) {
		    tableStateObject.setCurrentPrimaryTable(table);
                }
            }
            // The secondary panel is pointed at the same TableState, which may have just been
            // given a default schema or table.
            realSecondaryTablePanel.setTableState(tableStateObject);
        }
        loadPrimaryTableInfo();
    }

    /**
     * Installs an accepted TableState in this order: the class state, the cached field, the
     * secondary panel, and then a reload of the controls with listeners disabled. A null state is
     * ignored.
     */
    private void replaceTableState(TableState lNewState) {
        if (lNewState != null)
        {
            mappingStateObject.setTableState(lNewState);
            tableStateObject = lNewState;
            realSecondaryTablePanel.setTableState(lNewState);

            // reload primary table info
            loadPrimaryTableInfo();
        }
    }
}
