package utils;

/**
 * stuff to ignore (e.g. censor())
 *
 */
public class Misc {
	
	
	/**
	 * 
	 * @param data
	 * @param t
	 * @param ddType (0 = default, 1 = ddown, all other values ignored)
	 */
	public static void censor(int[] data, double t, int ddType) {
		int maxvalue;
		int len = data.length;
		if(ddType == 0){
			int sum = 0;
			for(int i : data) sum += i;
			// The cap is t times the mean, floored and at least 1; data {2,4,6} with t=1.5 gives
			// 6.
			maxvalue = Math.max(1, (int) Math.floor(t * sum / len));
		}else if (ddType == 1){
			maxvalue = Math.max(1, (int) Math.floor(t));
		}else{
			return;
		}
		for(int i = 0; i < len; i++){
			if(data[i] > maxvalue) data[i] = maxvalue;
		}
	}

}
