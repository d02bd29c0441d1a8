/*
 * Holds one genomic interval with an optional name, score and strand, and renders it as a
 * tab-separated BED line whose column count grows with the last optional field set. Intervals sort
 * by chromosome name, then by start.
 */
package utils;

import belvirix.ScoredPeak;

public class BEDInterval implements Comparable<BEDInterval> {
	
	private String chr;
	private int start, end;
	private String name;
	private Double score;
	private Boolean strand;
	
	private final static int spacing = 5;
	
	public BEDInterval(String chr, int start, int end) {
		this.chr = chr;
		this.start = start;
		this.end = end;
		if(end < start) throw new RuntimeException("Invalid BEDInterval: end smaller than start.");
		name = null;
		strand = null;
		score = null;
	}
	
	public BEDInterval(ScoredPeak p, String chr) {
		this.chr = chr;
		// Centers a window of twice spacing on the peak position; e.g. pos 100 gives start 95 and
		// end 105.
		start = p.pos - spacing;
		end = p.pos + spacing;
		name = null;
		strand = null;
		score = p.score;
	}
	
	public String getChr() {
		return chr;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		if(end < start) throw new RuntimeException(
				"Invalid BEDInterval: end smaller than start.");
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public Double getScore() {
		return score;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public Boolean getStrand() {
		return strand;
	}
	
	
	public void setName(String name) {
		this.name = name ;
	}
	
	public void setScore(double score) {
		this.score = score;
	}
	
	public void setStrand(boolean strand) {
		this.strand = strand;
	}
	
	public String getField(int fieldNum) {
		switch(fieldNum){
		case 0: return chr;
		case 1: return "" + start;
		case 2: return "" + end;
		case 3: 
			if(name == null) return "*";
			return name;
		case 4: 
			if(score == null)return "*";
			return "" + score;
		case 5: 
			if(strand == null) return "*";
			return strand ? "+" : "-";
		default: throw new RuntimeException("field index invalid: " + fieldNum);
		}
	}
	
	public String toString(int fieldNum) {
		String result = "";
		// Joins the first fieldNum columns with tabs; e.g. 4 yields chr, start, end, name, while 0
		// or above 6 reaches the exception in getField.
		for(int i = 0; i < fieldNum - 1; i++) {
			result += getField(i) + "\t";
		}
		result += getField(fieldNum - 1);
		return result;
	}
	
	@Override
	public String toString() {
		// Prints columns up to the last optional field that is set, filling unset earlier ones
		// with "*"; e.g. with only strand set, six columns print with name and score as "*".
		int fieldNum = 3;
		if(strand != null) fieldNum = 6;
		else if(score != null) fieldNum = 5;
		else if(name != null) fieldNum = 4;
		return toString(fieldNum);
	}
	
	@Override
	public int compareTo(BEDInterval other) {
		int chrDiff = chr.compareTo(other.chr);
		if(chrDiff == 0) return this.start - other.start;
		return chrDiff;
	}

}
