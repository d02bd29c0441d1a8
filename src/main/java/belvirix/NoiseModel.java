package belvirix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NoiseModel {

	final List<Integer> radii;
	final int maxRadius;

	public NoiseModel(List<Integer> winLengths) {

		radii = new ArrayList<Integer>(winLengths.size());

		int tmpMaxRad = -1;
		for (int winLen : winLengths) {

			// for each window length, compute the
			// corresponding distance within which
			// to compute the average noise around 
			// a peak
			if (winLen == 0 || winLen < -1) {
				// Only -1 or positive lengths are accepted.
				throw new RuntimeException("Invalid window length for the noise model: " + winLen);
			}

			if (winLen > 0) {

				// the radius is at least 1
				int radius = Math.max(1, winLen / 2);

				if (winLen > tmpMaxRad) {
					// Stores the window length, not its radius. It stays -1 when only -1 is given.
					tmpMaxRad = winLen;
				}

				if (radius > 0) {
					radii.add(radius);
				}
			} else if (winLen == -1) {
				radii.add(-1);
			}
		}

		// the largest window length
		maxRadius = tmpMaxRad;

		// Ascending, so -1 comes first.
		Collections.sort(radii);
	}
}
