/*
 * A Swing panel that shows and edits the settings of a javax.speech Recognizer: its speaker
 * profiles, four numeric properties, its vocabulary, recognition tests and the engine's own
 * dialogs. Nothing is bound until setRecognizer runs; it reads the mode description and
 * properties, fills the combos, moves the sliders and lists the words. While initializing is true,
 * listener events that the controls fire are ignored; after that, each slider move is written to
 * RecognizerProperties in hundredths, and the label is refreshed from what the engine reports.
 * Most actions first call checkAllocated, which allocates and resumes the engine if it is not
 * already allocated or allocating.
 */
package com.cloudgarden.speech.userinterface;

import com.cloudgarden.speech.CGEngineProperties;
import com.cloudgarden.speech.RecognizerTester;
import com.cloudgarden.speech.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.speech.Central;
import javax.speech.Engine;
import javax.speech.VocabManager;
import javax.speech.Word;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.SpeakerProfile;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Apart from the constructor, setRecognizer, cleanup and getRecognizer, the methods read reco,
 * props or profiles without a null check, so a recognizer must be bound first.
 */
public class RecognizerPropertyPanel extends javax.swing.JPanel {
	private Recognizer reco;
	/**
	 * Cached by setRecognizer and read again before profile changes and word edits; the slider
	 * setters and getters work through this reference.
	 */
	private RecognizerProperties props;
	/**
	 * Supplies the mode name, locale and speaker profiles shown when a recognizer is bound.
	 */
	private RecognizerModeDesc desc;
	/**
	 * Result of the last listWords call; wordListComboBox holds the spoken forms of its non-null
	 * entries, so combo positions need not match array positions.
	 */
	private Word[] words;
	
	/**
	 * Parallel to profileComboBox: combo entry i names profiles[i], and the selected index is used
	 * directly as the array index. It is null when the mode lists no profiles.
	 */
	private SpeakerProfile[] profiles;
	
	/**
	 * True from construction until the first setRecognizer completes, and again during each later
	 * one. Filling combos and calling slider setValue fires listeners; while this is set, the
	 * slider getters return 0 without touching the engine and profile events are dropped, so setup
	 * never writes values back.
	 */
	private boolean initializing = true;
	/**
	 * At most two decimal places, e.g. 0.5f shows as "0.5" and 1.754f as "1.75".
	 */
	private DecimalFormat decFmt = new DecimalFormat("#.##");
	/**
	 * The tester started by the most recent doTest; the Stop button acts on this one only.
	 */
	RecognizerTester tester;
	
	/** Creates new form RecognizerPropertyPanel */
	public RecognizerPropertyPanel() {
		// Builds the widgets only; the top label keeps its loading text until a recognizer is
		// bound.
		initComponents();		
	}

	public Recognizer getRecognizer(){
		return reco;
	}
	
	/**
	 * Deallocates the engine and then unbinds it. A failure in deallocate is printed, not thrown,
	 * so the unbinding still happens; props, profiles and the combo contents are left as they
	 * were.
	 */
	public void cleanup(){
		try{
		if (reco!=null)
			reco.deallocate();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		setRecognizer(null);
	}
	
	/**
	 * Passing null only clears the reference and returns, leaving initializing and all controls
	 * unchanged.
	 */
	public void setRecognizer(Recognizer reco){
		this.reco = reco;
		if (reco==null) return;
		// Set before any control is touched so the item and change events fired below do not reach
		// the engine.
		initializing = true;
		props = reco.getRecognizerProperties();
		desc = (RecognizerModeDesc)reco.getEngineModeDesc();
		Locale loc=desc.getLocale();
		String localeName="Unknown";
		if (loc!=null)
			localeName = loc.getDisplayName();
		recoLabel.setText("Rec: "+desc.getModeName()+", "+localeName);
		// Allocates and resumes the engine if needed before the profiles are listed and listWords
		// reads the vocabulary.
		checkAllocated();
		profiles = desc.getSpeakerProfiles();
		profileComboBox.removeAllItems();
		// With no profiles the combo stays empty, and later lookups by its selected index get -1.
		if (profiles!=null){
			for (int i=0;i<profiles.length;i++){
				profileComboBox.addItem(profiles[i].getName());
			}
		}
		// update=true moves each slider to the engine's current value as well as setting its
		// label.
		setConfidence(true);
		setSpdVsAcc(true);
		setCompTO(true);
		setIncompTO(true);
		listWords();
		// This order must match the categories array in addWordButtonActionPerformed, which maps
		// the selected index to a Word constant, e.g. index 1 to Word.VERB.
		partOfSpeechComboBox.removeAllItems();
		partOfSpeechComboBox.addItem("NOUN");
		partOfSpeechComboBox.addItem("VERB");
		partOfSpeechComboBox.addItem("ADVERB");
		partOfSpeechComboBox.addItem("ADJECTIVE");
		// From here on, slider moves and profile selections are written to the engine.
		initializing = false;
	}

	/**
	 * If getWords returns null, the combo keeps its previous contents. Words without a spoken form
	 * are skipped.
	 */
	public void listWords(){
		words = reco.getVocabManager().getWords(null);
		if (words==null) return;
		wordListComboBox.removeAllItems();
		for (int i=0;i<words.length;i++){
			if (words[i]!=null && words[i].getSpokenForm()!=null)
				wordListComboBox.addItem(words[i].getSpokenForm());
		}
	}
	
	
	/**
	 * A stand-alone harness that shows the panel in a frame. If createRecognizer fails, reco stays
	 * null, setRecognizer(null) returns at once, and the panel keeps its loading text.
	 */
	public static void main(String[] args) {
		
		Recognizer reco=null;
		try {
			reco = Central.createRecognizer(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final JFrame test = new JFrame();
		final RecognizerPropertyPanel pan = new RecognizerPropertyPanel();
		test.addWindowListener(new WindowAdapter(){
								   // Any exception from deallocating is printed, and the frame is
								   // still disposed and the JVM exited.
								   public void windowClosing(WindowEvent e){
									   try{
										   pan.getRecognizer().deallocate();
									   }
									   catch(Exception ex){
										   ex.printStackTrace();
									   }
									   test.dispose();
									   System.exit(0);
								   }});
		test.setContentPane(pan);
		test.pack();
		test.show();
		// Bound only after the frame is visible, so the placeholder label shows while
		// setRecognizer allocates the engine and fills the controls.
		pan.setRecognizer(reco);
	}
	
	
	/**
	 * Reads the engine's confidence level. With update true the slider moves to value*100,
	 * truncated: 0.505f gives 50. With false only the label changes, which the getter uses after
	 * the user has already moved the slider.
	 */
	public void setConfidence(boolean update){
		float val = props.getConfidenceLevel();
		if (update){
			confSlider.setValue((int)(100f*val));
		}
		confLabel.setText(decFmt.format(val)+" ");
	}
	/**
	 * Same scheme as setConfidence for speed versus accuracy; 0.25f puts the slider at 25 and the
	 * label at "0.25".
	 */
	public void setSpdVsAcc(boolean update){
		float val = props.getSpeedVsAccuracy();
		if (update){
			speedSlider.setValue((int)(100f*val));
		}
		speedLabel.setText(decFmt.format(val)+" ");
	}
	
	/**
	 * Timeouts are in seconds, and the slider works in hundredths, 11 to 195. JSlider clamps
	 * out-of-range values, so an engine value of 2.5 s puts the slider at 195 while the label
	 * still reads "2.5 s".
	 */
	public void setCompTO(boolean update){
		float val = props.getCompleteTimeout();
		if (update){
			compTOSlider.setValue((int)(100f*val));
		}
		compTOLabel.setText(decFmt.format(val)+" s");
	}	
	
	/**
	 * The slider range is 30 to 490, i.e. 0.3 to 4.9 s; an engine value of 1.5 s puts the slider
	 * at 150.
	 */
	public void setIncompTO(boolean update){
		float val = props.getIncompleteTimeout();
		if (update){
			incompTOSlider.setValue((int)(100f*val));
		}
		incompTOLabel.setText(decFmt.format(val)+" s");
	}
	
	/**
	 * Despite the name, this writes: it converts the slider position to a fraction (75 becomes
	 * 0.75), sets it on the engine and refreshes the label. A rejected value is printed, and the
	 * label then shows what the engine holds, but the slider-derived value is still returned.
	 */
	public float getSpdVsAcc(){
		if (initializing) return 0f;
		checkAllocated();
		float sva = 0.01f*(float)speedSlider.getValue();
		try{
		props.setSpeedVsAccuracy(sva);
		}
		catch(Exception e){
			System.out.println(" "+e);
		}
		setSpdVsAcc(false);
		return sva;
	}
	
	/**
	 * Same flow as getSpdVsAcc for the confidence level: slider 40 sends 0.4.
	 */
	public float getConfidence(){
		if (initializing) return 0f;
		checkAllocated();
		float val = 0.01f*(float)confSlider.getValue();
		try{
		props.setConfidenceLevel(val);
		}
		catch(Exception e){
			System.out.println(" "+e);
		}
		setConfidence(false);
		return val;
	}
	
	
	/**
	 * Sends the incomplete timeout in seconds: slider 150 sends 1.5.
	 */
	public float getIncompTO(){
		if (initializing) return 0f;
		checkAllocated();
		float val = 0.01f*(float)incompTOSlider.getValue();
		try{
		props.setIncompleteTimeout(val);
		}
		catch(Exception e){
			System.out.println(" "+e);
		}
		setIncompTO(false);
		return val;
	}
	
	/**
	 * Sends the complete timeout in seconds: slider 50 sends 0.5.
	 */
	public float getCompTO(){
		if (initializing) return 0f;
		checkAllocated();
		float val = 0.01f*(float)compTOSlider.getValue();
		try{
		props.setCompleteTimeout(val);
		}
		catch(Exception e){
			System.out.println(" "+e);
		}
		setCompTO(false);
		return val;
	}
	
	/**
	 * Called only from the constructor. It builds the widget tree top to bottom and wires each
	 * listener to one private handler in this class.
	 */
	private void initComponents() {
		jPanel5 = new JPanel();
		recoLabel = new JLabel();
		jPanel2 = new JPanel();
		profileComboBox = new JComboBox<>();
		jPanel42 = new JPanel();
		jScrollPane1 = new JScrollPane();
		resultTextArea = new JTextArea();
		jPanel12 = new JPanel();
		testDictButton = new JButton();
		testCmdsButton = new JButton();
		stopTestButton = new JButton();
		jTabbedPane1 = new JTabbedPane();
		jPanel9 = new JPanel();
		jPanel11 = new JPanel();
		jPanel611 = new JPanel();
		jLabel231 = new JLabel();
		compTOLabel = new JLabel();
		compTOSlider = new JSlider();
		jPanel612 = new JPanel();
		jLabel232 = new JLabel();
		incompTOLabel = new JLabel();
		incompTOSlider = new JSlider();
		jPanel1 = new JPanel();
		jPanel6 = new JPanel();
		jLabel2 = new JLabel();
		speedLabel = new JLabel();
		speedSlider = new JSlider();
		jPanel61 = new JPanel();
		jLabel23 = new JLabel();
		confLabel = new JLabel();
		confSlider = new JSlider();
		jPanel3 = new JPanel();
		jPanel8 = new JPanel();
		jPanel7 = new JPanel();
		jLabel4 = new JLabel();
		pronunTextField = new JTextField();
		addWordButton = new JButton();
		jPanel4 = new JPanel();
		jLabel3 = new JLabel();
		spellingTextField = new JTextField();
		partOfSpeechComboBox = new JComboBox<>();
		jPanel41 = new JPanel();
		wordListComboBox = new JComboBox<>();
		removeWordButton = new JButton();
		jPanel10 = new JPanel();
		trainProfButton = new JButton();
		trainMicButton = new JButton();
		natPropsButton = new JButton();
		natWordsButton = new JButton();

		// The sections stack top to bottom in the order they are added.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		setBackground(new Color(192, 192, 222));
		setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
		setFont(new Font("Tahoma", 0, 12));
		setPreferredSize(new Dimension(500, 400));
		jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));

		jPanel5.setPreferredSize(new Dimension(310, 25));
		jPanel5.setOpaque(false);
		recoLabel.setFont(new Font("Tahoma", 0, 12));
		recoLabel.setText("Loading recognizers and profiles, please wait...");
		recoLabel.setPreferredSize(new Dimension(500, 25));
		jPanel5.add(recoLabel);

		add(jPanel5);

		jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

		jPanel2.setPreferredSize(new Dimension(355, 35));
		jPanel2.setOpaque(false);
		profileComboBox.setFont(new Font("Tahoma", 0, 11));
		profileComboBox.setPreferredSize(new Dimension(345, 25));
		// Selecting a profile makes it the engine's current speaker; see
		// profileComboBoxItemStateChanged.
		profileComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				profileComboBoxItemStateChanged(evt);
			}
		});

		jPanel2.add(profileComboBox);

		add(jPanel2);

		jPanel42.setLayout(new BorderLayout());

		jPanel42.setPreferredSize(new Dimension(300, 25));
		jPanel42.setOpaque(false);
		jScrollPane1.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		jScrollPane1.setPreferredSize(new Dimension(250, 100));
		resultTextArea.setFont(new Font("Tahoma", 0, 11));
		jScrollPane1.setViewportView(resultTextArea);

		// The string constraints are the values of BorderLayout.CENTER and BorderLayout.WEST.
		jPanel42.add(jScrollPane1, "Center");

		jPanel12.setLayout(new BoxLayout(jPanel12, BoxLayout.Y_AXIS));

		jPanel12.setBorder(new EmptyBorder(new Insets(0, 2, 1, 0)));
		jPanel12.setOpaque(false);
		testDictButton.setFont(new Font("Tahoma", 0, 11));
		testDictButton.setText("Test Dict");
		testDictButton.setToolTipText("");
		testDictButton.setMargin(new Insets(2, 2, 2, 2));
		testDictButton.setMaximumSize(new Dimension(70, 25));
		testDictButton.setPreferredSize(new Dimension(80, 23));
		testDictButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				testDictButtonActionPerformed(evt);
			}
		});

		jPanel12.add(testDictButton);

		testCmdsButton.setFont(new Font("Tahoma", 0, 11));
		testCmdsButton.setText("Test Cmds");
		testCmdsButton.setToolTipText("");
		testCmdsButton.setMargin(new Insets(2, 2, 2, 2));
		testCmdsButton.setMaximumSize(new Dimension(70, 25));
		testCmdsButton.setPreferredSize(new Dimension(80, 23));
		testCmdsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				testCmdsButtonActionPerformed(evt);
			}
		});

		jPanel12.add(testCmdsButton);

		stopTestButton.setFont(new Font("Tahoma", 0, 11));
		stopTestButton.setText("Stop Test");
		stopTestButton.setToolTipText("");
		stopTestButton.setMargin(new Insets(2, 2, 2, 2));
		stopTestButton.setMaximumSize(new Dimension(70, 25));
		stopTestButton.setPreferredSize(new Dimension(80, 23));
		stopTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stopTestButtonActionPerformed(evt);
			}
		});

		jPanel12.add(stopTestButton);

		jPanel42.add(jPanel12, "West");

		add(jPanel42);

		jTabbedPane1.setBackground(getBackground());
		jTabbedPane1.setFont(new Font("Tahoma", 0, 12));
		jTabbedPane1.setPreferredSize(new Dimension(380, 200));
		jPanel9.setLayout(new BorderLayout());

		jPanel9.setBackground(new Color(162, 162, 179));
		jPanel9.setBorder(new TitledBorder(new LineBorder(
				new Color(255, 255, 153)),
				"Recognizer Properties",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", 0, 10),
				new Color(255, 255, 255)));
		jPanel11.setOpaque(false);
		jPanel611.setLayout(new BorderLayout());

		jPanel611.setOpaque(false);
		jLabel231.setFont(new Font("Tahoma", 0, 10));
		// 4 is SwingConstants.RIGHT, so the text is right-aligned.
		jLabel231.setHorizontalAlignment(4);
		jLabel231.setText("Complete Timeout");
		jLabel231.setPreferredSize(new Dimension(90, 15));
		jLabel231.setHorizontalTextPosition(4);
		jPanel611.add(jLabel231, "North");

		compTOLabel.setFont(new Font("Tahoma", 0, 10));
		compTOLabel.setHorizontalAlignment(4);
		compTOLabel.setPreferredSize(new Dimension(50, 15));
		compTOLabel.setHorizontalTextPosition(4);
		jPanel611.add(compTOLabel, "South");

		jPanel11.add(jPanel611);

		compTOSlider.setBackground(new Color(153, 153, 153));
		compTOSlider.setFont(new Font("Tahoma", 0, 12));
		compTOSlider.setForeground(new Color(0, 0, 0));
		// Ticks are in hundredths of a second: a major tick every 0.5 s and a minor tick every 0.1
		// s.
		compTOSlider.setMajorTickSpacing(50);
		compTOSlider.setMaximum(195);
		compTOSlider.setMinimum(11);
		compTOSlider.setMinorTickSpacing(10);
		compTOSlider.setPaintTicks(true);
		compTOSlider.setPreferredSize(new Dimension(120, 30));
		compTOSlider.setOpaque(false);
		compTOSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				compTOSliderStateChanged(evt);
			}
		});

		jPanel11.add(compTOSlider);

		jPanel612.setLayout(new BorderLayout());

		jPanel612.setOpaque(false);
		jLabel232.setFont(new Font("Tahoma", 0, 10));
		jLabel232.setHorizontalAlignment(4);
		jLabel232.setText("Incomplete Timeout");
		jLabel232.setPreferredSize(new Dimension(95, 15));
		jLabel232.setHorizontalTextPosition(4);
		jPanel612.add(jLabel232, "North");

		incompTOLabel.setFont(new Font("Tahoma", 0, 10));
		incompTOLabel.setHorizontalAlignment(4);
		incompTOLabel.setPreferredSize(new Dimension(50, 15));
		incompTOLabel.setHorizontalTextPosition(4);
		jPanel612.add(incompTOLabel, "South");

		jPanel11.add(jPanel612);

		incompTOSlider.setBackground(new Color(153, 153, 153));
		incompTOSlider.setFont(new Font("Tahoma", 0, 10));
		incompTOSlider.setForeground(new Color(0, 0, 0));
		incompTOSlider.setMajorTickSpacing(50);
		incompTOSlider.setMaximum(490);
		incompTOSlider.setMinimum(30);
		incompTOSlider.setMinorTickSpacing(50);
		incompTOSlider.setPaintTicks(true);
		// This value (1.5 s) is set before the listener is attached, so it never reaches an
		// engine; setRecognizer replaces it.
		incompTOSlider.setValue(150);
		incompTOSlider.setPreferredSize(new Dimension(120, 30));
		incompTOSlider.setOpaque(false);
		incompTOSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				incompTOSliderStateChanged(evt);
			}
		});

		jPanel11.add(incompTOSlider);

		jPanel9.add(jPanel11, "Center");

		jPanel1.setFont(new Font("Tahoma", 0, 10));
		jPanel1.setOpaque(false);
		jPanel6.setLayout(new BorderLayout());

		jPanel6.setOpaque(false);
		jLabel2.setFont(new Font("Tahoma", 0, 10));
		jLabel2.setHorizontalAlignment(4);
		jLabel2.setText("Speed vs Accuracy");
		jLabel2.setPreferredSize(new Dimension(90, 15));
		jLabel2.setHorizontalTextPosition(4);
		jPanel6.add(jLabel2, "North");

		speedLabel.setFont(new Font("Tahoma", 0, 10));
		speedLabel.setHorizontalAlignment(4);
		speedLabel.setPreferredSize(new Dimension(50, 15));
		speedLabel.setHorizontalTextPosition(4);
		jPanel6.add(speedLabel, "South");

		jPanel1.add(jPanel6);

		speedSlider.setBackground(new Color(153, 153, 153));
		speedSlider.setFont(new Font("Tahoma", 0, 12));
		speedSlider.setForeground(new Color(0, 0, 0));
		// Keeps JSlider's default range of 0 to 100, i.e. 0.00 to 1.00 after scaling.
		speedSlider.setMajorTickSpacing(50);
		speedSlider.setMinorTickSpacing(10);
		speedSlider.setPaintTicks(true);
		speedSlider.setPreferredSize(new Dimension(120, 30));
		speedSlider.setOpaque(false);
		speedSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				speedSliderStateChanged(evt);
			}
		});

		jPanel1.add(speedSlider);

		jPanel61.setLayout(new BorderLayout());

		jPanel61.setOpaque(false);
		jLabel23.setFont(new Font("Tahoma", 0, 10));
		jLabel23.setHorizontalAlignment(4);
		jLabel23.setText("Confidence");
		jLabel23.setPreferredSize(new Dimension(95, 15));
		jLabel23.setHorizontalTextPosition(4);
		jPanel61.add(jLabel23, "North");

		confLabel.setFont(new Font("Tahoma", 0, 10));
		confLabel.setHorizontalAlignment(4);
		confLabel.setPreferredSize(new Dimension(50, 15));
		confLabel.setHorizontalTextPosition(4);
		jPanel61.add(confLabel, "South");

		jPanel1.add(jPanel61);

		confSlider.setBackground(new Color(153, 153, 153));
		confSlider.setFont(new Font("Tahoma", 0, 12));
		confSlider.setForeground(new Color(0, 0, 0));
		// Also uses the default range of 0 to 100, so confidence spans 0.00 to 1.00.
		confSlider.setMajorTickSpacing(50);
		confSlider.setMinorTickSpacing(10);
		confSlider.setPaintTicks(true);
		confSlider.setPreferredSize(new Dimension(120, 30));
		confSlider.setOpaque(false);
		confSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				confSliderStateChanged(evt);
			}
		});

		jPanel1.add(confSlider);

		jPanel9.add(jPanel1, "North");

		jTabbedPane1.addTab("Recognizer Properties", jPanel9);

		jPanel3.setLayout(new BorderLayout());

		jPanel3.setBackground(new Color(162, 162, 179));
		jPanel8.setLayout(new BorderLayout());

		jPanel8.setBackground(new Color(0, 0, 0));
		jPanel8.setBorder(new TitledBorder(new LineBorder(
				new Color(255, 255, 153)),
				"Add word to lexicon",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", 0, 10),
				new Color(255, 255, 255)));
		jPanel8.setOpaque(false);
		jPanel7.setOpaque(false);
		jLabel4.setFont(new Font("Tahoma", 0, 12));
		jLabel4.setText("Pronunciation");
		jLabel4.setPreferredSize(new Dimension(80, 15));
		jPanel7.add(jLabel4);

		pronunTextField.setFont(new Font("Tahoma", 0, 11));
		pronunTextField.setPreferredSize(new Dimension(175, 25));
		jPanel7.add(pronunTextField);

		addWordButton.setFont(new Font("Tahoma", 0, 12));
		addWordButton.setText("Add word");
		addWordButton.setMargin(new Insets(2, 2, 2, 2));
		addWordButton.setPreferredSize(new Dimension(80, 25));
		addWordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addWordButtonActionPerformed(evt);
			}
		});

		jPanel7.add(addWordButton);

		jPanel8.add(jPanel7, "Center");

		jPanel4.setOpaque(false);
		jLabel3.setFont(new Font("Tahoma", 0, 12));
		jLabel3.setText("Spelling");
		jLabel3.setPreferredSize(new Dimension(80, 15));
		jPanel4.add(jLabel3);

		spellingTextField.setFont(new Font("Tahoma", 0, 11));
		spellingTextField.setPreferredSize(new Dimension(175, 25));
		jPanel4.add(spellingTextField);

		partOfSpeechComboBox.setFont(new Font("Tahoma", 0, 10));
		partOfSpeechComboBox.setPreferredSize(new Dimension(80, 25));
		jPanel4.add(partOfSpeechComboBox);

		jPanel8.add(jPanel4, "North");

		jPanel3.add(jPanel8, "Center");

		jPanel41.setBorder(new TitledBorder(new LineBorder(
				new Color(255, 255, 153)),
				"Remove word from lexicon",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", 0, 10),
				new Color(255, 255, 255)));
		jPanel41.setOpaque(false);
		// Editable, so a spelling can be typed for removal even if it is not in the list.
		wordListComboBox.setEditable(true);
		wordListComboBox.setFont(new Font("Tahoma", 0, 12));
		wordListComboBox.setPreferredSize(new Dimension(200, 25));
		jPanel41.add(wordListComboBox);

		removeWordButton.setFont(new Font("Tahoma", 0, 12));
		removeWordButton.setText("Remove word");
		removeWordButton.setPreferredSize(new Dimension(140, 25));
		removeWordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeWordButtonActionPerformed(evt);
			}
		});

		jPanel41.add(removeWordButton);

		jPanel3.add(jPanel41, "South");

		jTabbedPane1.addTab("Vocab Manager", jPanel3);

		add(jTabbedPane1);

		// A 2x2 grid holding the four native-dialog buttons.
		jPanel10.setLayout(new GridLayout(2, 2, 1, 1));

		jPanel10.setBorder(new TitledBorder(new LineBorder(
				new Color(0, 0, 0)),
				"Native Dialogs",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", 0, 10)));
		jPanel10.setOpaque(false);
		trainProfButton.setFont(new Font("Tahoma", 0, 11));
		trainProfButton.setText("Train Profile");
		trainProfButton.setMargin(new Insets(1, 1, 1, 1));
		trainProfButton.setPreferredSize(new Dimension(150, 17));
		trainProfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				trainProfButtonActionPerformed(evt);
			}
		});

		jPanel10.add(trainProfButton);

		trainMicButton.setFont(new Font("Tahoma", 0, 11));
		trainMicButton.setText("Train Microphone");
		trainMicButton.setMargin(new Insets(1, 1, 1, 1));
		trainMicButton.setPreferredSize(new Dimension(150, 17));
		trainMicButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				trainMicButtonActionPerformed(evt);
			}
		});

		jPanel10.add(trainMicButton);

		natPropsButton.setFont(new Font("Tahoma", 0, 11));
		natPropsButton.setText("Native Properties");
		natPropsButton.setMargin(new Insets(1, 1, 1, 1));
		natPropsButton.setPreferredSize(new Dimension(150, 17));
		natPropsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				natPropsButtonActionPerformed(evt);
			}
		});

		jPanel10.add(natPropsButton);

		natWordsButton.setFont(new Font("Tahoma", 0, 11));
		natWordsButton.setText("Native Add/Remove Words");
		natWordsButton.setMargin(new Insets(1, 1, 1, 1));
		natWordsButton.setPreferredSize(new Dimension(150, 17));
		natWordsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				natWordsButtonActionPerformed(evt);
			}
		});

		jPanel10.add(natWordsButton);

		add(jPanel10);

	}
	
								
/**
 * Runs the test with dictation off, against the selected profile.
 */
private void testCmdsButtonActionPerformed(ActionEvent evt) {
	doTest(false);
}	
								
/**
 * Runs the same test with dictation on.
 */
private void testDictButtonActionPerformed(ActionEvent evt) {
	doTest(true);
}
								
private void trainMicButtonActionPerformed(ActionEvent evt) {
	checkAllocated();
	// The properties must be a CGEngineProperties, or the cast throws. Nothing is shown when
	// control component 4 is null.
	Component comp = ((CGEngineProperties)reco.getRecognizerProperties()).getControlComponent(4);
	if (comp!=null)
		comp.show();
}							
								
private void trainProfButtonActionPerformed(ActionEvent evt) {
	checkAllocated();
	// Opens control component 0 if the engine provides one.
	Component comp = ((CGEngineProperties)reco.getRecognizerProperties()).getControlComponent(0);
	if (comp!=null)
		comp.show();
}
								
private void natWordsButtonActionPerformed(ActionEvent evt) {
	checkAllocated();
	// Opens control component 3 if the engine provides one.
	Component comp = ((CGEngineProperties)reco.getRecognizerProperties()).getControlComponent(3);
	if (comp!=null)
		comp.show();
}
								
private void natPropsButtonActionPerformed(ActionEvent evt) {
	checkAllocated();
	// Opens control component 1 if the engine provides one.
	Component comp = ((CGEngineProperties)reco.getRecognizerProperties()).getControlComponent(1);
	if (comp!=null)
		comp.show();
}
								
private void profileComboBoxItemStateChanged(ItemEvent evt) {
	// Ignored while nothing is bound or setRecognizer is filling the combo.
	if ((reco==null) || (initializing)) return;
	
	// A change of selection fires a DESELECTED event for the old entry as well; only the SELECTED
	// event for the new one acts.
	if (evt.getStateChange()!=ItemEvent.SELECTED) return;
	checkAllocated();
	props = reco.getRecognizerProperties();
	// The combo index maps straight into profiles, and the word list is reloaded after the switch.
	reco.getSpeakerManager().setCurrentSpeaker(profiles[profileComboBox.getSelectedIndex()]);
	listWords();
}
	
	/**
	 * Needs a selected entry, since the selected index is used directly in profiles.
	 */
	public SpeakerProfile getSpeakerProfile(){
		return profiles[profileComboBox.getSelectedIndex()];
	}
	
	/**
	 * Lets other code read or listen to the same profile selection this panel uses.
	 */
	public JComboBox getSpeakerProfileComboBox(){
		return profileComboBox;
	}
	
									
private void removeWordButtonActionPerformed(ActionEvent evt) {
	checkAllocated();
	props = reco.getRecognizerProperties();
	// Vocabulary changes go to the profile picked in the combo, so that speaker is made current
	// first. A mode that lists no profiles leaves the combo empty and the current speaker as is.
	if (profileComboBox.getSelectedIndex()>=0)
		reco.getSpeakerManager().setCurrentSpeaker(profiles[profileComboBox.getSelectedIndex()]);
	VocabManager vm = reco.getVocabManager();
	// On an editable combo this returns typed text as well as a picked entry; nothing selected or
	// typed means nothing is removed.
	String spelling = (String)wordListComboBox.getSelectedItem();
	if (spelling==null) return;
	spelling = Utils.replace(spelling," ","");
	if (spelling.equals("")) return;
	// The word to remove is built from the cleaned spelling alone, with one empty pronunciation
	// and NOUN; the pronunciation field and part-of-speech combo are not used here.
	Word word = Utils.newWord(spelling,spelling,new String[]{""},Word.NOUN);
	vm.removeWord(word);
	// The list is reloaded so the combo reflects the vocabulary after the removal.
	listWords();
}
								
private void addWordButtonActionPerformed(ActionEvent evt) {
	checkAllocated();
	props = reco.getRecognizerProperties();
	if (profileComboBox.getSelectedIndex()>=0)
		reco.getSpeakerManager().setCurrentSpeaker(profiles[profileComboBox.getSelectedIndex()]);
	VocabManager vm = reco.getVocabManager();
	String spelling = spellingTextField.getText();
	// An empty or all-space spelling adds nothing. The pronunciation text is passed as typed, even
	// when it is empty. The category is the part of speech picked, in setRecognizer's order.
	spelling = Utils.replace(spelling," ","");
	if (spelling.equals("")) return;
	String pron = pronunTextField.getText();
	// The index into this array comes from partOfSpeechComboBox, which only setRecognizer fills;
	// with no entry selected the index is -1.
	long[] categories = {Word.NOUN,Word.VERB,Word.ADVERB,Word.ADJECTIVE};
	Word word = Utils.newWord(spelling, spelling,new String[]{pron},
		categories[partOfSpeechComboBox.getSelectedIndex()]);
	vm.addWord(word);
	// The new word appears in the removal combo after this reload.
	listWords();
}
								
/**
 * JSlider fires change events throughout a drag, so every intermediate value is written to the
 * engine, not just the final one.
 */
private void incompTOSliderStateChanged(ChangeEvent evt) {
	getIncompTO();
}
								
/**
 * As with the other sliders, each intermediate value during a drag is sent to the engine.
 */
private void compTOSliderStateChanged(ChangeEvent evt) {
	getCompTO();
}
							
/**
 * Each change event writes the confidence level through getConfidence.
 */
private void confSliderStateChanged(ChangeEvent evt) {
	getConfidence();

}
								
/**
 * Each change event writes speed versus accuracy through getSpdVsAcc.
 */
private void speedSliderStateChanged(ChangeEvent evt) {
	getSpdVsAcc();

}
								
private void stopTestButtonActionPerformed(ActionEvent evt) {
	// nothing to stop if no test has been started yet
	if (tester!=null)
		tester.stopTest();
}					
							
	private void doTest(boolean dictation){
		// nothing to test without a recognizer, e.g. after cleanup
		if (reco==null) return;
		checkAllocated();
		try {
			// A new tester is made on each run, replacing the previous reference, so Stop reaches
			// only the latest one. Results go into resultTextArea. A selected profile is needed
			// because its index is used directly, and any failure is printed.
			tester = new RecognizerTester();
			tester.testProfile(reco,profiles[profileComboBox.getSelectedIndex()],dictation,resultTextArea);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Only when the engine is neither allocated nor allocating does this allocate, block until
	 * ALLOCATED, and resume. If allocation is already under way it returns at once without
	 * waiting. Failures are printed, and the caller carries on regardless.
	 */
	private void checkAllocated(){
		if (!reco.testEngineState(Engine.ALLOCATED)&&
				!reco.testEngineState(Engine.ALLOCATING_RESOURCES)){
			try{
				reco.allocate();
				reco.waitEngineState(Engine.ALLOCATED);
				reco.resume(); 
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	
	
	// Variables declaration - do not modify
    private JPanel jPanel61;
    private JSlider incompTOSlider;
    private JLabel speedLabel;
    private JLabel jLabel23;
    private JButton natPropsButton;
    private JPanel jPanel612;
    private JButton addWordButton;
    private JPanel jPanel611;
    private JPanel jPanel12;
    private JButton natWordsButton;
    private JPanel jPanel11;
    private JPanel jPanel10;
    private JLabel recoLabel;
    private JSlider compTOSlider;
    private JLabel compTOLabel;
    private JLabel jLabel4;
    private JLabel jLabel3;
    private JLabel jLabel2;
    /**
     * Editable list of the spoken forms from the last listWords call.
     */
    private JComboBox wordListComboBox;
    private JPanel jPanel9;
    private JPanel jPanel8;
    private JButton testCmdsButton;
    private JPanel jPanel7;
    private JPanel jPanel6;
    private JPanel jPanel5;
    private JButton testDictButton;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel42;
    private JPanel jPanel1;
    private JPanel jPanel41;
    private JTextField pronunTextField;
    private JTextField spellingTextField;
    private JScrollPane jScrollPane1;
    private JButton trainMicButton;
    private JLabel confLabel;
    /**
     * Its entries, in setRecognizer's order, index the categories array in
     * addWordButtonActionPerformed.
     */
    private JComboBox partOfSpeechComboBox;
    private JLabel jLabel232;
    /**
     * Entry i names profiles[i].
     */
    private JComboBox profileComboBox;
    private JLabel jLabel231;
    private JSlider confSlider;
    private JTextArea resultTextArea;
    private JTabbedPane jTabbedPane1;
    private JButton trainProfButton;
    private JSlider speedSlider;
    private JButton stopTestButton;
    private JLabel incompTOLabel;
    private JButton removeWordButton;
    // End of variables declaration
	
}
