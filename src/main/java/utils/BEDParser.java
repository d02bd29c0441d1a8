package utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BEDParser {

	/**
	 * Attempts to parse the file specified by bedPath as a bed file.  Skips
	 * any line that doesn't follow the bed file spec and prints a warning.
	 * On 3 or more tokens, parses the first three tokens.
	 * On 4 or more tokens, parses the 4th and attempts to parse the 5th;
	 * on 6 or more tokens, also parses the strand.
	 * @param bedPath
	 * @return returns a List of BEDIntervals that the bed file indicates.
	 * @throws FileNotFoundException bedPath is not a valid file
	 * @throws IOException
	 */
	public static List<BEDInterval> parse(String bedPath) 
			throws FileNotFoundException, IOException {
		BufferedReader reader = new BufferedReader(new FileReader(bedPath));
		List<BEDInterval> intervals = new ArrayList<BEDInterval>();
		for(String line = reader.readLine(); line != null; 
				line = reader.readLine()){
			// Spaces and tabs both separate tokens, so a name holding a space shifts every later
			// column.
			String[] args = line.split("[\t ]+");
			String error = null;
			// Lines starting with ">" are treated as too short and reported with the same warning.
			if(args.length >= 3 && ! args[0].startsWith(">")) {
				String chr = args[0];
				try{
					int start = Integer.parseInt(args[1]);
					int end = Integer.parseInt(args[2]);
					BEDInterval inter = new BEDInterval(chr, start, end);
					if(args.length >= 4) {
						String name = args[3];
						inter.setName(name);
						if(args.length >= 5) {
							// A bad score is dropped silently while the line is still kept, unlike
							// bad coordinates.
							try{
								double score = Double.parseDouble(args[4]);
								inter.setScore(score);
							}catch(IllegalArgumentException e) {}
							if(args.length >= 6) {
								String strand = args[5];
								// Any strand other than "+" or "-" leaves the strand unset rather
								// than rejecting the line.
								if(strand.equals("+") || strand.equals("-")) {
									inter.setStrand(strand.equals("+"));
								}
							}
						}
					}
					intervals.add(inter);
				}catch(RuntimeException e) {
					error = "Unable to parse start/end coordinates";
				}
			}else {
				error = "Less than 3 arguments given";
			}
			if(error != null) {
				System.out.println("Warning: unable to parse the line\n" + line);
				System.out.println(error);
			}
		}
		reader.close();
		return intervals;
	}
	
}
