/*
 * Builds a dialog that imports numeric columns from a delimited text file into an
 * ImportedDataContainer. The constructor adds one column spinner for each container field and then
 * one for each optional field. The Import button runs importData, which calls separatorPattern and
 * readColumns and copies the parsed values into the container only after all of them have been
 * read. readColumns pairs the f-th spinner in _columns with the f-th name in the container's
 * fields followed by _optionalFields, so both lists must keep the same order. On success the
 * dialog closes and hands the container to the caller; on any error it shows a message and stays
 * open.
 */
package gecko.geckodb.gui;

import gecko.geckodb.ImportedDataContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Reads numeric columns from a delimited text file: the user picks the file, the column separator,
 * the number of header lines to skip and, for each field of the container, the file column
 * (counted from 1) that holds it. Optional fields may be left out with column 0. The filled
 * container is handed to the caller.
 */
public class ImportFromTextFileDialog extends JDialog {

    /**
     * Tab and Space become regular expressions in separatorPattern; any other entry, typed or
     * listed, is split on literally.
     */
    private static final String[] SEPARATORS = {",", ";", "Tab", "Space"};

    private final ImportedDataContainer _container;
    private final ImportFromTextFileCaller _caller;
    /**
     * Kept in insertion order because readColumns matches the spinners to field names by position,
     * not by label.
     */
    private final Map<String, JSpinner> _columns = new LinkedHashMap<>();
    private final List<String> _optionalFields = new ArrayList<>();
    private final JTextField _fileField = new JTextField(30);
    private final JComboBox<String> _separator = new JComboBox<>(SEPARATORS);
    /**
     * Skipping more lines than the file has leaves no data, so the import then fails.
     */
    private final JSpinner _skipLines = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));

    /**
     * @param container      empty container; its field names are the columns to import
     * @param optionalFields further field names that may be imported as well
     * @param caller         gets the filled container
     */
    public ImportFromTextFileDialog(Frame parent, boolean modal, String title, ImportedDataContainer container,
            String[] optionalFields, ImportFromTextFileCaller caller) {
        super(parent, title, modal);
        _container = container;
        _caller = caller;
        // Editable so the user can type a separator that is not in the list.
        _separator.setEditable(true);

        JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filePanel.add(new JLabel("File:"));
        filePanel.add(_fileField);
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> chooseFile());
        filePanel.add(browse);

        JPanel options = new JPanel(new GridLayout(0, 2, 5, 5));
        options.setBorder(BorderFactory.createTitledBorder("Format"));
        options.add(new JLabel("Column separator:"));
        options.add(_separator);
        options.add(new JLabel("Header lines to skip:"));
        options.add(_skipLines);

        JPanel columns = new JPanel(new GridLayout(0, 2, 5, 5));
        columns.setBorder(BorderFactory.createTitledBorder("File column of each quantity"));
        int fieldCount = container.getNoOfFields();
        for (int i = 0; i < fieldCount; i++) {
            // Required fields start at columns 1, 2, 3 and so on in field order, and their minimum
            // of 1 means they cannot be left out.
            addColumnRow(columns, container.getFieldName(i), i + 1, 1);
        }
        for (String optional : optionalFields) {
            _optionalFields.add(optional);
            // Optional fields start at column 0, which leaves them out unless the user picks a
            // column.
            addColumnRow(columns, optional + " (0 = none)", 0, 0);
        }

        JButton importButton = new JButton("Import");
        importButton.addActionListener(e -> importData());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(importButton);
        buttons.add(cancel);

        JPanel center = new JPanel(new BorderLayout());
        center.add(options, BorderLayout.NORTH);
        center.add(columns, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(filePanel, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(importButton);
        pack();
    }

    private void addColumnRow(JPanel panel, String label, int column, int min) {
        // A spinner value may range from min to 1000.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(column, min, 1000, 1));
        _columns.put(label, spinner);
        panel.add(new JLabel(label + ":"));
        panel.add(spinner);
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser(_fileField.getText().isEmpty() ? null : new File(_fileField.getText()));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            _fileField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void importData() {
        try {
            // Every value is parsed before any reaches the container, so a failing line leaves the
            // container unchanged.
            Map<String, List<Double>> data = readColumns(new File(_fileField.getText()), separatorPattern(),
                    (Integer) _skipLines.getValue());
            for (Map.Entry<String, List<Double>> column : data.entrySet()) {
                for (double value : column.getValue()) {
                    _container.insertDataIntoField(column.getKey(), value);
                }
            }
        } catch (IOException | RuntimeException ex) {
            // A missing file, a short line or a non-numeric value all end here; the dialog stays
            // open for another try.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Import failed", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog is disposed before the caller receives the container and is made visible
        // again.
        dispose();
        _caller.returnDataToCaller(_container);
        _caller.setCallerVisible(true);
    }

    private String separatorPattern() {
        String separator = String.valueOf(_separator.getSelectedItem());
        switch (separator) {
            case "Tab":
                return "\t";
            case "Space":
                return "\\s+";
            default:
                // String.split takes a regular expression, so a typed separator is quoted to match
                // literally; unquoted, "." would match any character.
                return Pattern.quote(separator);
        }
    }

    /**
     * Reads the chosen column of every field from the non-empty lines after the skipped ones; all
     * of them must be numbers.
     */
    private Map<String, List<Double>> readColumns(File file, String separator, int skipLines) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath());
        Map<String, List<Double>> data = new LinkedHashMap<>();
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < _container.getNoOfFields(); i++) {
            fields.add(_container.getFieldName(i));
        }
        // Gives the same order as the spinners in _columns: container fields first, then optional
        // fields.
        fields.addAll(_optionalFields);
        List<Integer> columns = new ArrayList<>(_columns.size());
        for (JSpinner spinner : _columns.values()) {
            columns.add((Integer) spinner.getValue());
        }
        for (int f = 0; f < fields.size(); f++) {
            // Only fields with a chosen column get a list, so data.get in the loop below finds a
            // list for every field it reaches.
            if (columns.get(f) > 0) {
                data.put(fields.get(f), new ArrayList<>());
            }
        }
        for (int l = skipLines; l < lines.size(); l++) {
            // Trimming drops leading blanks, which would otherwise give an empty first value when
            // splitting with \s+.
            String line = lines.get(l).trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split(separator);
            for (int f = 0; f < fields.size(); f++) {
                int column = columns.get(f);
                if (column == 0) {
                    continue;
                }
                // Columns count from 1: with ";" and column 2, the line "1.5;2.0" yields 2.0,
                // while the line "1.5" fails here.
                if (column > values.length) {
                    // Line numbers in messages count from 1 over the whole file, skipped header
                    // lines included.
                    throw new IllegalArgumentException("Line " + (l + 1) + " has no column " + column + "!");
                }
                try {
                    data.get(fields.get(f)).add(Double.parseDouble(values[column - 1].trim()));
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("Line " + (l + 1) + ", column " + column + " is not a number!");
                }
            }
        }
        // Fails when no line gave a value, for example when every line was skipped or blank.
        if (data.values().stream().allMatch(List::isEmpty)) {
            throw new IllegalArgumentException("The file contains no data!");
        }
        return data;
    }
}
