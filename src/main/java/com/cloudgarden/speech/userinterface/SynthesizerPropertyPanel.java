/*
 * Shows and edits the settings of one JSAPI synthesizer in a Swing panel: voice, speaking rate,
 * volume, pitch, pitch range, the words in its lexicon, a spoken test and two engine-supplied
 * dialogs. setSynthesizer must run before the sliders or handlers are used; it allocates the
 * engine, stores its property object in props, fills the voice list and copies each engine value
 * into its slider. After that each slider's change listener calls the matching get method, which
 * writes the slider value to the engine and shows the value the engine reports back through the
 * matching set...Slider method. The voices array and voiceComboBox share indexes, words holds the
 * last lexicon listing, and the initializing flag keeps the voice handler idle while
 * setSynthesizer rebuilds the list.
 */
package com.cloudgarden.speech.userinterface;

import com.cloudgarden.speech.CGEngineProperties;
import com.cloudgarden.speech.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Locale;

import javax.speech.Central;
import javax.speech.Engine;
import javax.speech.VocabManager;
import javax.speech.Word;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.Voice;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Swing panel for changing JSAPI 1.0 synthesizer properties.
 * 
 */
public class SynthesizerPropertyPanel extends javax.swing.JPanel {

	/**
	 * Creates new form SynthesizerPropertyPanel
	 */
	public SynthesizerPropertyPanel() {
		// Only the widgets are built here, so the labels stay empty and the sliders keep their
		// preset values until setSynthesizer supplies an engine.
		initComponents();
	}

	/**
	 * Get the synthesizer associated with this panel.
	 * 
	 * @see #setSynthesizer
	 * @return the synthesizer being viewed and controlled
	 */
	public Synthesizer getSynthesizer() {
		// Null before the first setSynthesizer call, after cleanup, and in main when Central could
		// not create a synthesizer.
		return synth;
	}

	/**
	 * Clean up panel before discarding.
	 * 
	 */
	public void cleanup() {
		// waitEngineState blocks until the engine reports DEALLOCATED; any exception from either
		// call is printed and cleanup goes on to clear the reference.
		try {
			if (synth != null) {
				synth.deallocate();
				synth.waitEngineState(Engine.DEALLOCATED);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With a null argument setSynthesizer only stores the null and returns, so props, voices
		// and the widgets keep their current contents.
		setSynthesizer(null);
	}

	/**
	 * Sets the synthesizer to be associated with this panel.
	 * 
	 * @see #getSynthesizer
	 * @param synth the synth to set
	 */
	public void setSynthesizer(Synthesizer synth) {
		// The order below matters: the voice list is filled while initializing is raised, the
		// engine is allocated before its properties are read, and the sliders are loaded only once
		// props is set, because their listeners write through props.
		this.synth = synth;
		if (synth == null)
			return;
		initializing = true;
		// The cast assumes the engine's mode descriptor is a SynthesizerModeDesc; any other
		// descriptor type throws ClassCastException here.
		desc = (SynthesizerModeDesc) synth.getEngineModeDesc();
		Locale loc = desc.getLocale();
		// With an English default locale, a descriptor locale of en_US shows as "English (United
		// States)"; a descriptor without a locale shows "Unknown".
		String localeName = "Unknown";
		if (loc != null)
			localeName = loc.getDisplayName();
		synthLabel.setText("Synthesizer: " + localeName);
		voices = desc.getVoices();
		// Adding the first item to an empty combo box selects it and fires an ItemEvent. The
		// initializing flag keeps the voice handler from acting on it. The items of an earlier
		// call are removed first, so the combo box lists the voices array and nothing else.
		voiceComboBox.removeAllItems();
		for (int i = 0; i < voices.length; i++)
			voiceComboBox.addItem(voices[i].getName());
		// The engine is allocated before its property object is fetched and its voice is set
		// below.
		checkAllocated();
		props = synth.getSynthesizerProperties();
		try {
			// Right after the fill the first name added is selected, so the engine is given
			// voices[0]; a vetoed change is printed and the engine keeps its previous voice.
			props.setVoice(voices[voiceComboBox.getSelectedIndex()]);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		// Each call copies the engine value into its slider; when that changes the slider, its
		// listener writes the same value back. Example: engine at 200 wpm, slider at its preset
		// 160, setValue(200) fires a change, getRate sets 200 on the engine and labels "200 wpm".
		setRateSlider(true);
		setVolumeSlider(true);
		setPitchSlider(true);
		setRangeSlider(true);
		listWords();
		// The order of these four items must match the categories array in
		// addWordButtonActionPerformed: index 2 is ADVERB there and here.
		partOfSpeechComboBox.removeAllItems();
		partOfSpeechComboBox.addItem("NOUN");
		partOfSpeechComboBox.addItem("VERB");
		partOfSpeechComboBox.addItem("ADVERB");
		partOfSpeechComboBox.addItem("ADJECTIVE");
		// From here on a voice chosen in the combo box is sent to the engine by
		// voiceComboBoxItemStateChanged.
		initializing = false;
	}

	/**
	 * Updates the word list combo box to reflect current words in lexicon.
	 */
	public void listWords() {
		// A null spelling asks the vocabulary manager for all of its words; synth must be non-null
		// here.
		words = synth.getVocabManager().getWords(null);
		// A null result leaves the combo box showing the previous listing.
		if (words == null) {
			return;
		}
		wordListComboBox.removeAllItems();
		// Entries that are null or lack a spoken form are skipped, so combo box positions need not
		// match indexes in words.
		for (int i = 0; i < words.length; i++)
			if (words[i] != null && words[i].getSpokenForm() != null) {
				wordListComboBox.addItem(words[i].getSpokenForm());
			}
	}

	/**
	 * Executable that creates and tests the class.
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		Synthesizer synth = null;
		try {
			// A null mode descriptor lets Central choose its default synthesizer; if creation
			// throws, synth stays null and the panel is shown without an engine.
			synth = Central.createSynthesizer(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final JFrame test = new JFrame();
		final SynthesizerPropertyPanel pan = new SynthesizerPropertyPanel();
		// Closing the window deallocates the panel's synthesizer, printing any failure, then
		// disposes the frame and ends the process.
		test.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					pan.getSynthesizer().deallocate();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				test.dispose();
				System.exit(0);
			}
		});
		test.setContentPane(pan);
		test.pack();
		// The frame appears before setSynthesizer runs, so the loading text in synthLabel is
		// visible while the engine is allocated and the voices are read.
		test.show();
		pan.setSynthesizer(synth);
	}

	/**
	 * Get the synthesizer's speaking rate
	 * 
	 * @return rate in words per minute
	 */
	public int getRate() {
		// Despite the name this writes the slider value to the engine before reading. Example:
		// slider at 180 sets the rate to 180, and the method returns whatever rate the engine then
		// reports.
		int rate = speedSlider.getValue();
		try {
			props.setSpeakingRate(rate);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		// The result comes from the engine, not the slider; after a veto it is the unchanged old
		// rate.
		return setRateSlider(false);
	}

	/**
	 * Updates the speed slider and label from the synthesizer's speaking rate.
	 * 
	 * @param update if false, does not update the slider's value
	 * @return rate in words per minute
	 */
	public int setRateSlider(boolean update) {
		// The cast drops any fraction, so 180.7 wpm shows as 180. A rate of zero or less shows "--
		// wpm" and leaves the slider where it is.
		int rate = (int) props.getSpeakingRate();
		if (rate > 0) {
			if (update)
				speedSlider.setValue(rate);
			speedLabel.setText("" + rate + " wpm");
		} else {
			speedLabel.setText("-- wpm");
		}
		return rate;
	}

	/**
	 * Get the synthesizer's volume
	 * 
	 * @return volume as a % from 0 to 1
	 */
	public float getVolume() {
		// The slider runs 0 to 100 and the engine volume 0 to 1, so a slider value of 75 is
		// written as 0.75.
		int vol = volumeSlider.getValue();
		try {
			props.setVolume((float) vol / 100.0f);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		return setVolumeSlider(false);
	}

	/**
	 * Updates the volume slider and label from the synthesizer's volume.
	 * 
	 * @param update if false, does not update the slider's value
	 * @return volume as a % from 0 to 1
	 */
	public float setVolumeSlider(boolean update) {
		// Rounded, not truncated: the engine reads 30 % back as 0.29999998, which must show 30 %
		// (and not write 29 % back through the slider before a test).
		int vol = Math.round(props.getVolume() * 100.0f);
		if (update)
			volumeSlider.setValue(vol);
		volumeLabel.setText("" + vol + " %");
		// The returned value is the rounded percentage over 100, so an engine value of 0.29999998
		// is returned as 0.3.
		return (float) vol / 100.0f;
	}

	/**
	 * Get the synthesizer's pitch
	 * 
	 * @return pitch, as a frequency in hertz
	 */
	public int getPitch() {
		// The slider value, between 10 and 300, is written as the pitch in hertz; the returned
		// value is the pitch the engine reports afterwards.
		int pitch = pitchSlider.getValue();
		try {
			props.setPitch(pitch);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		return setPitchSlider(false);
	}

	/**
	 * Updates the pitch slider and label from the synthesizer's pitch.
	 * 
	 * @param update if false, does not update the slider's value
	 * @return pitch, as a frequency in hertz
	 */
	public int setPitchSlider(boolean update) {
		// Same handling as the rate: fractions are dropped, and a pitch of zero or less shows "--
		// Hz" without moving the slider.
		int pitch = (int) props.getPitch();
		if (pitch > 0) {
			if (update)
				pitchSlider.setValue(pitch);
			pitchLabel.setText("" + pitch + " Hz");
		} else {
			pitchLabel.setText("-- Hz");
		}
		return pitch;
	}

	/**
	 * Get the synthesizer's range.
	 * 
	 * @return range in Hz
	 */
	public int getRange() {
		// The slider value, between 10 and 300, is written as the pitch range in hertz, and the
		// engine's value is read back.
		int range = rangeSlider.getValue();
		try {
			props.setPitchRange(range);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		return setRangeSlider(false);
	}

	/**
	 * Updates the range slider and label from the synthesizer's pitch range.
	 * 
	 * @param update if false, does not update the slider's value
	 * @return range in Hz
	 */
	public int setRangeSlider(boolean update) {
		// A range of zero or less shows "-- Hz" and leaves the slider unchanged.
		int range = (int) props.getPitchRange();
		if (range > 0) {
			if (update)
				rangeSlider.setValue(range);
			rangeLabel.setText("" + range + " Hz");
		} else {
			rangeLabel.setText("-- Hz");
		}
		return range;
	}

	/**
	 * Builds the widget tree and wires each widget's listener to its handler below. The panel
	 * stacks five rows from top to bottom: the synthesizer label, the voice list, the test row, a
	 * tabbed pane with the sliders and the lexicon controls, and the native dialog buttons.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
        jPanel5 = new JPanel();
        synthLabel = new JLabel();
        jPanel2 = new JPanel();
        voiceComboBox = new JComboBox();
        jPanel42 = new JPanel();
        testButton = new JButton();
        testWordsTextField = new JTextField();
        jTabbedPane1 = new JTabbedPane();
        jPanel9 = new JPanel();
        jPanel11 = new JPanel();
        jPanel611 = new JPanel();
        jLabel231 = new JLabel();
        pitchLabel = new JLabel();
        pitchSlider = new JSlider();
        jPanel612 = new JPanel();
        jLabel232 = new JLabel();
        rangeLabel = new JLabel();
        rangeSlider = new JSlider();
        jPanel1 = new JPanel();
        jPanel6 = new JPanel();
        jLabel2 = new JLabel();
        speedLabel = new JLabel();
        speedSlider = new JSlider();
        jPanel61 = new JPanel();
        jLabel23 = new JLabel();
        volumeLabel = new JLabel();
        volumeSlider = new JSlider();
        jPanel3 = new JPanel();
        jPanel8 = new JPanel();
        jPanel7 = new JPanel();
        jLabel4 = new JLabel();
        pronunTextField = new JTextField();
        addWordButton = new JButton();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        spellingTextField = new JTextField();
        partOfSpeechComboBox = new JComboBox();
        jPanel41 = new JPanel();
        wordListComboBox = new JComboBox();
        removeWordButton = new JButton();
        jPanel10 = new JPanel();
        natPropsButton = new JButton();
        natWordsButton = new JButton();

        // The vertical BoxLayout places the rows in the order they are added below.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBackground(new Color(192, 192, 222));
        setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        setFont(new Font("Tahoma", 0, 12));
        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel5.setPreferredSize(new Dimension(310, 25));
        jPanel5.setOpaque(false);
        synthLabel.setFont(new Font("Tahoma", 0, 12));
        synthLabel.setText("Loading synthesizer and voices, please wait...");
        synthLabel.setPreferredSize(new Dimension(500, 25));
        jPanel5.add(synthLabel);

        add(jPanel5);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel2.setPreferredSize(new Dimension(355, 25));
        jPanel2.setOpaque(false);
        voiceComboBox.setFont(new Font("Tahoma", 0, 11));
        voiceComboBox.setPreferredSize(new Dimension(450, 25));
        // The combo box fires item events for both the deselected and the selected entry; the
        // handler acts only on the latter.
        voiceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                voiceComboBoxItemStateChanged(evt);
            }
        });

        jPanel2.add(voiceComboBox);

        add(jPanel2);

        jPanel42.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel42.setPreferredSize(new Dimension(355, 25));
        jPanel42.setOpaque(false);
        testButton.setFont(new Font("Tahoma", 0, 12));
        testButton.setText("Test Voice ->");
        testButton.setToolTipText("Enter words in box to right and press this button to hear them.");
        testButton.setMargin(new Insets(2, 2, 2, 2));
        testButton.setMaximumSize(new Dimension(70, 25));
        testButton.setPreferredSize(new Dimension(120, 25));
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testButtonActionPerformed(evt);
            }
        });

        jPanel42.add(testButton);

        testWordsTextField.setFont(new Font("Tahoma", 0, 12));
        // This text stays in the field until the user edits it, and it is what gets spoken if Test
        // is pressed first.
        testWordsTextField.setText("enter words to speak here");
        // 240 wide, so that it fits beside the button in the packed frame (at 325 it wrapped
        // below the 25-pixel row and could not be seen).
        testWordsTextField.setPreferredSize(new Dimension(240, 25));
        testWordsTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testWordsTextFieldActionPerformed(evt);
            }
        });

        jPanel42.add(testWordsTextField);

        add(jPanel42);

        jTabbedPane1.setFont(new Font("Tahoma", 0, 12));
        jTabbedPane1.setPreferredSize(new Dimension(380, 200));
        jPanel9.setLayout(new BorderLayout());

        jPanel9.setBackground(new Color(162, 162, 179));
        jPanel9.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 153)), "Voice Properties", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10), new Color(255, 255, 255)));
        jPanel11.setOpaque(false);
        jPanel611.setLayout(new BorderLayout());

        jPanel611.setOpaque(false);
        jLabel231.setFont(new Font("Tahoma", 0, 11));
        jLabel231.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel231.setText("Pitch");
        jLabel231.setPreferredSize(new Dimension(50, 15));
        jLabel231.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel611.add(jLabel231, BorderLayout.NORTH);

        pitchLabel.setFont(new Font("Tahoma", 0, 10));
        pitchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pitchLabel.setPreferredSize(new Dimension(50, 15));
        pitchLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel611.add(pitchLabel, BorderLayout.SOUTH);

        jPanel11.add(jPanel611);

        pitchSlider.setBackground(new Color(153, 153, 153));
        pitchSlider.setFont(new Font("Tahoma", 0, 12));
        pitchSlider.setForeground(new Color(0, 0, 0));
        // Pitch and range sliders share the 10 to 300 span; an engine value set outside it is
        // clamped by the slider's model, and the listener then writes the clamped value to the
        // engine.
        pitchSlider.setMajorTickSpacing(50);
        pitchSlider.setMaximum(300);
        pitchSlider.setMinimum(10);
        pitchSlider.setMinorTickSpacing(25);
        pitchSlider.setPaintTicks(true);
        pitchSlider.setPreferredSize(new Dimension(120, 30));
        pitchSlider.setOpaque(false);
        // Each change, including each step while the knob is dragged, goes straight to the engine
        // through getPitch.
        pitchSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                pitchSliderStateChanged(evt);
            }
        });

        jPanel11.add(pitchSlider);

        jPanel612.setLayout(new BorderLayout());

        jPanel612.setOpaque(false);
        jLabel232.setFont(new Font("Tahoma", 0, 11));
        jLabel232.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel232.setText("Range");
        jLabel232.setPreferredSize(new Dimension(50, 15));
        jLabel232.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel612.add(jLabel232, BorderLayout.NORTH);

        rangeLabel.setFont(new Font("Tahoma", 0, 10));
        rangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rangeLabel.setPreferredSize(new Dimension(50, 15));
        rangeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel612.add(rangeLabel, BorderLayout.SOUTH);

        jPanel11.add(jPanel612);

        rangeSlider.setBackground(new Color(153, 153, 153));
        rangeSlider.setFont(new Font("Tahoma", 0, 10));
        rangeSlider.setForeground(new Color(0, 0, 0));
        rangeSlider.setMajorTickSpacing(50);
        rangeSlider.setMaximum(300);
        rangeSlider.setMinimum(10);
        rangeSlider.setMinorTickSpacing(25);
        rangeSlider.setPaintTicks(true);
        rangeSlider.setPreferredSize(new Dimension(120, 30));
        rangeSlider.setOpaque(false);
        rangeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                rangeSliderStateChanged(evt);
            }
        });

        jPanel11.add(rangeSlider);

        jPanel9.add(jPanel11, BorderLayout.CENTER);

        jPanel1.setFont(new Font("Tahoma", 0, 10));
        jPanel1.setOpaque(false);
        jPanel6.setLayout(new BorderLayout());

        jPanel6.setOpaque(false);
        jLabel2.setFont(new Font("Tahoma", 0, 11));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Speed");
        jLabel2.setPreferredSize(new Dimension(50, 15));
        jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel6.add(jLabel2, BorderLayout.NORTH);

        speedLabel.setFont(new Font("Tahoma", 0, 10));
        speedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        speedLabel.setPreferredSize(new Dimension(50, 15));
        speedLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel6.add(speedLabel, BorderLayout.SOUTH);

        jPanel1.add(jPanel6);

        speedSlider.setBackground(new Color(153, 153, 153));
        speedSlider.setFont(new Font("Tahoma", 0, 12));
        speedSlider.setForeground(new Color(0, 0, 0));
        speedSlider.setMajorTickSpacing(50);
        speedSlider.setMaximum(350);
        speedSlider.setMinimum(10);
        speedSlider.setMinorTickSpacing(25);
        speedSlider.setPaintTicks(true);
        // 160 is shown only until setSynthesizer loads the engine's rate.
        speedSlider.setValue(160);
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
        jLabel23.setFont(new Font("Tahoma", 0, 11));
        jLabel23.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel23.setText("Volume");
        jLabel23.setPreferredSize(new Dimension(50, 15));
        jLabel23.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel61.add(jLabel23, BorderLayout.NORTH);

        volumeLabel.setFont(new Font("Tahoma", 0, 10));
        volumeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        volumeLabel.setPreferredSize(new Dimension(50, 15));
        volumeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel61.add(volumeLabel, BorderLayout.SOUTH);

        jPanel1.add(jPanel61);

        // No bounds are set, so this slider keeps the JSlider defaults of 0 to 100 with a starting
        // value of 50.
        volumeSlider.setBackground(new Color(153, 153, 153));
        volumeSlider.setFont(new Font("Tahoma", 0, 12));
        volumeSlider.setForeground(new Color(0, 0, 0));
        volumeSlider.setMajorTickSpacing(50);
        volumeSlider.setMinorTickSpacing(10);
        volumeSlider.setPaintTicks(true);
        volumeSlider.setPreferredSize(new Dimension(120, 30));
        volumeSlider.setOpaque(false);
        volumeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                volumeSliderStateChanged(evt);
            }
        });

        jPanel1.add(volumeSlider);

        jPanel9.add(jPanel1, BorderLayout.NORTH);

        jTabbedPane1.addTab("Voice Properties", jPanel9);

        jPanel3.setLayout(new BorderLayout());

        jPanel3.setBackground(new Color(162, 162, 179));
        jPanel8.setLayout(new BorderLayout());

        jPanel8.setBackground(new Color(0, 0, 0));
        jPanel8.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 153)), "Add word to lexicon", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10), new Color(255, 255, 255)));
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

        jPanel8.add(jPanel7, BorderLayout.CENTER);

        jPanel4.setOpaque(false);
        jLabel3.setFont(new Font("Tahoma", 0, 12));
        jLabel3.setText("Spelling");
        jLabel3.setPreferredSize(new Dimension(80, 15));
        jPanel4.add(jLabel3);

        spellingTextField.setFont(new Font("Tahoma", 0, 11));
        spellingTextField.setPreferredSize(new Dimension(175, 25));
        jPanel4.add(spellingTextField);

        // Left empty here; setSynthesizer adds the four parts of speech.
        partOfSpeechComboBox.setFont(new Font("Tahoma", 0, 10));
        partOfSpeechComboBox.setPreferredSize(new Dimension(80, 25));
        jPanel4.add(partOfSpeechComboBox);

        jPanel8.add(jPanel4, BorderLayout.NORTH);

        jPanel3.add(jPanel8, BorderLayout.CENTER);

        jPanel41.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 153)), "Remove word from lexicon", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10), new Color(255, 255, 255)));
        jPanel41.setOpaque(false);
        // Editable, so a word can be typed in for removal even if it is not in the listing.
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

        jPanel3.add(jPanel41, BorderLayout.SOUTH);

        jTabbedPane1.addTab("Vocab Manager", jPanel3);

        add(jTabbedPane1);

        jPanel10.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

        jPanel10.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)), "Native Dialogs", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10)));
        jPanel10.setOpaque(false);
        natPropsButton.setFont(new Font("Tahoma", 0, 11));
        natPropsButton.setText("Native Properties");
        natPropsButton.setPreferredSize(new Dimension(164, 21));
        natPropsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                natPropsButtonActionPerformed(evt);
            }
        });

        jPanel10.add(natPropsButton);

        natWordsButton.setFont(new Font("Tahoma", 0, 11));
        natWordsButton.setText("Native Add/Remove Words");
        natWordsButton.setPreferredSize(new Dimension(164, 21));
        natWordsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                natWordsButtonActionPerformed(evt);
            }
        });

        jPanel10.add(natWordsButton);

        add(jPanel10);

	}//GEN-END:initComponents

	/**
	 * The engine's property object is cast to CGEngineProperties, which throws ClassCastException
	 * for any other type; index 3 is passed through unchanged, and a null component means nothing
	 * is shown.
	 */
	private void natWordsButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_natWordsButtonActionPerformed
	{//GEN-HEADEREND:event_natWordsButtonActionPerformed
		// native add/remove words dialog
		Component comp =
			((CGEngineProperties) synth.getSynthesizerProperties()).getControlComponent(3);
		if (comp != null)
			comp.show();
	}//GEN-LAST:event_natWordsButtonActionPerformed

	/**
	 * Same as the words button but with index 2; a null component shows nothing.
	 */
	private void natPropsButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_natPropsButtonActionPerformed
	{//GEN-HEADEREND:event_natPropsButtonActionPerformed
		// native properties dialog
		Component comp =
			((CGEngineProperties) synth.getSynthesizerProperties()).getControlComponent(2);
		if (comp != null)
			comp.show();
	}//GEN-LAST:event_natPropsButtonActionPerformed

	private void voiceComboBoxItemStateChanged(ItemEvent evt)//GEN-FIRST:event_voiceComboBoxItemStateChanged
	{//GEN-HEADEREND:event_voiceComboBoxItemStateChanged
		// Events are ignored before an engine exists and while setSynthesizer refills the list.
		if (synth == null || initializing)
			return;
		// Switching entries fires DESELECTED for the old one and SELECTED for the new one; only
		// the second sets the voice.
		if (evt.getStateChange() != ItemEvent.SELECTED)
			return;
		// props is fetched again so the voice is set on the current engine's property object.
		props = synth.getSynthesizerProperties();
		try {
			props.setVoice(voices[voiceComboBox.getSelectedIndex()]);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		// The lexicon listing is read again after the voice change.
		listWords();
	}//GEN-LAST:event_voiceComboBoxItemStateChanged

	/**
	 * @return the voice selected in the voice combo box.
	 */
	public Voice getVoice() {
		// The index is valid for voices because the combo box was filled from that array in order.
		return voices[voiceComboBox.getSelectedIndex()];
	}

	/**
	 * @return JComboBox with voices, for external use.
	 */
	public JComboBox getVoiceComboBox() {
		return voiceComboBox;
	}

	private void removeWordButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_removeWordButtonActionPerformed
	{//GEN-HEADEREND:event_removeWordButtonActionPerformed
		props = synth.getSynthesizerProperties();
		VocabManager vm = synth.getVocabManager();
		// This is either a listed spoken form or text the user typed into the editable box.
		String spelling = (String) wordListComboBox.getSelectedItem();
		if (spelling == null)
			return;
		// Utils.replace is given the text, a space and an empty string; an empty result means
		// there is nothing to remove.
		spelling = Utils.replace(spelling, " ", "");
		if (spelling.equals(""))
			return;
		// The Word passed to removeWord uses the spelling for both forms, a single empty
		// pronunciation and the NOUN category, whatever part of speech it was added with.
		Word word = Utils.newWord(spelling, spelling, new String[] { "" }, Word.NOUN);
		vm.removeWord(word);
		// The listing is reread so the combo box matches the lexicon after the removal.
		listWords();
	}//GEN-LAST:event_removeWordButtonActionPerformed

	private void addWordButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_addWordButtonActionPerformed
	{//GEN-HEADEREND:event_addWordButtonActionPerformed
		// The engine is allocated before its vocabulary manager is used.
		checkAllocated();
		props = synth.getSynthesizerProperties();
		VocabManager vm = synth.getVocabManager();
		String spelling = spellingTextField.getText();
		spelling = Utils.replace(spelling, " ", "");
		if (spelling.equals(""))
			return;
		String pron = pronunTextField.getText();
		// The spelling is used as both written and spoken form, with the pronunciation field's
		// text as the only pronunciation. An empty pronunciation field is passed through as an
		// empty string. The category is the part of speech picked, in setSynthesizer's order.
		long[] categories = { Word.NOUN, Word.VERB, Word.ADVERB, Word.ADJECTIVE };
		Word word = Utils.newWord(spelling, spelling, new String[] { pron },
				categories[partOfSpeechComboBox.getSelectedIndex()]);
		// After adding, the listing is reread so the new spoken form appears in the removal list.
		vm.addWord(word);
		listWords();
	}//GEN-LAST:event_addWordButtonActionPerformed

	private void testWordsTextFieldActionPerformed(ActionEvent evt)//GEN-FIRST:event_testWordsTextFieldActionPerformed
	{//GEN-HEADEREND:event_testWordsTextFieldActionPerformed
		// Pressing Enter in the test field speaks it, the same as the Test button.
		doTest();
	}//GEN-LAST:event_testWordsTextFieldActionPerformed

	private void rangeSliderStateChanged(ChangeEvent evt)//GEN-FIRST:event_rangeSliderStateChanged
	{//GEN-HEADEREND:event_rangeSliderStateChanged
		// Each slider handler ignores the event and calls the matching get method, which reads the
		// slider itself.
		getRange();
	}//GEN-LAST:event_rangeSliderStateChanged

	private void pitchSliderStateChanged(ChangeEvent evt)//GEN-FIRST:event_pitchSliderStateChanged
	{//GEN-HEADEREND:event_pitchSliderStateChanged
		getPitch();
	}//GEN-LAST:event_pitchSliderStateChanged

	private void volumeSliderStateChanged(ChangeEvent evt)//GEN-FIRST:event_volumeSliderStateChanged
	{//GEN-HEADEREND:event_volumeSliderStateChanged
		getVolume();
	}//GEN-LAST:event_volumeSliderStateChanged

	private void speedSliderStateChanged(ChangeEvent evt)//GEN-FIRST:event_speedSliderStateChanged
	{//GEN-HEADEREND:event_speedSliderStateChanged
		getRate();
	}//GEN-LAST:event_speedSliderStateChanged

	private void testButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_testButtonActionPerformed
	{//GEN-HEADEREND:event_testButtonActionPerformed
		doTest();
	}//GEN-LAST:event_testButtonActionPerformed

	private void doTest() {
		// nothing to test without a synthesizer, e.g. after cleanup
		if (synth == null)
			return;
		// The engine is allocated before the properties are read and the text is queued.
		checkAllocated();
		try {
			// The engine's current values are copied into the sliders and labels first, so they
			// show what will be heard.
			setRateSlider(true);
			setVolumeSlider(true);
			setPitchSlider(true);
			setRangeSlider(true);
			// The String overload of speak treats its text as JSML, so malformed markup raises an
			// exception that is printed below; the null means no listener is attached.
			synth.speak(testWordsTextField.getText(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkAllocated() {
		// An engine already allocated, or still allocating, is left alone; in the second case this
		// method returns without waiting for the allocation to finish.
		if (synth.testEngineState(Synthesizer.ALLOCATED) || synth.testEngineState(Synthesizer.ALLOCATING_RESOURCES))
			return;
		try {
			// resume takes the engine out of the paused state, and waitEngineState blocks until
			// ALLOCATED is set; a failure at any step is printed and the engine may stay
			// unallocated.
			synth.allocate();
			synth.resume();
			synth.waitEngineState(Synthesizer.ALLOCATED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton addWordButton;
	/**
	 * Holds the four part-of-speech names in the order matching the categories array used when
	 * adding a word.
	 */
	private JComboBox partOfSpeechComboBox;
	/**
	 * Holds voice names at the same indexes as the voices array.
	 */
	private JComboBox voiceComboBox;
	/**
	 * Lists the spoken forms from the last listWords call.
	 */
	private JComboBox wordListComboBox;
	private JButton natPropsButton;
	private JButton natWordsButton;
	private JPanel jPanel1;
	private JLabel jLabel2;
	private JPanel jPanel6;
	private JSlider speedSlider;
	private JLabel speedLabel;
	private JPanel jPanel61;
	private JLabel jLabel23;
	private JLabel volumeLabel;
	private JLabel rangeLabel;
	private JLabel pitchLabel;
	private JSlider pitchSlider;
	private JSlider volumeSlider;
	private JPanel jPanel5;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JSlider rangeSlider;
	private JButton removeWordButton;
	private JButton testButton;
	private JPanel jPanel9;
	private JLabel jLabel4;
	private JPanel jPanel8;
	private JPanel jPanel611;
	private JPanel jPanel7;
	private JTextField testWordsTextField;
	private JLabel jLabel231;
	private JPanel jPanel612;
	private JLabel jLabel232;
	private JPanel jPanel41;
	private JPanel jPanel42;
	private JPanel jPanel4;
	private JLabel jLabel3;
	private JPanel jPanel3;
	private JLabel synthLabel;
	private JPanel jPanel2;
	private JTabbedPane jTabbedPane1;
	private JTextField spellingTextField;
	private JTextField pronunTextField;
	// End of variables declaration//GEN-END:variables

	private Synthesizer synth;

	/**
	 * Fetched in setSynthesizer and again by the voice and word handlers; every slider method
	 * reads or writes the engine through it.
	 */
	private SynthesizerProperties props;

	/**
	 * Voices from the engine's mode descriptor, indexed like voiceComboBox.
	 */
	private Voice voices[];

	/**
	 * The mode descriptor read by the last setSynthesizer call with a non-null engine.
	 */
	private SynthesizerModeDesc desc;

	/**
	 * The full result of the last successful getWords call, including entries skipped in the combo
	 * box.
	 */
	private Word[] words;

	/**
	 * Starts true so item events fired while the widgets are built are ignored; setSynthesizer
	 * raises it again while it refills the voice list.
	 */
	private boolean initializing = true;

}
