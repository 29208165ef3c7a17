package gecko.geckomagnetics.waveforms;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes a plain text representation of a given waveform, delimited by spaces
 * and each time/data point pair on a separate line 
 */
public class WaveformPlainWriter {
	
	private final Waveform wf;

	public WaveformPlainWriter(Waveform wf) {
		this.wf = wf;
	}
	
	/**
	 * Writes out a string representation of the waveform to a Writer
	 */
	public void write(Writer wr) throws IOException {
		// The stream is flushed but not closed, so the caller's Writer stays open. The File and
		// String overloads close it via try-with-resources.
		BufferedWriter bfWriter = new BufferedWriter(wr);

		float[] datas = wf.getDataSeriesOriginal();
		double[] times = wf.getTimeSeriesOriginal();
		
		// The time series sets the loop length. A shorter data array throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0; i<times.length;i++) {
			float data = datas[i];
			double time = times[i];		
			// One line per point, time then data, for example "0.001 2.5".
			String entry = String.valueOf(time) + " " + String.valueOf(data) + "\n";
			bfWriter.append(entry);
		}
		bfWriter.flush();

	}
	/**
	 * Writes out a string representation of waveform to file specified by File object
	 */
	public void write(File file) throws IOException {
		// FileWriter replaces any existing file content.
		try (FileWriter fileWriter = new FileWriter(file)) {
			write(fileWriter);
		}
	}
	/**
	 * Writes out a string representation of waveform to file specified by its path
	 */
	public void write(String fileName) throws IOException {
		try (FileWriter fileWriter = new FileWriter(fileName)) {
			write(fileWriter);
		}
	}




}
