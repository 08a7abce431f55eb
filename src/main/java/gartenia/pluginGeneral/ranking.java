/*
 * Updates two ratings after one game from the first player's expected score; at 1000 against 1000
 * that expectation is 0.5, so a win gives 1016 and 984.
 */
package gartenia.pluginGeneral;

/**
 * 
 * @see Elo rule with K = 32.
 * 
 */
public class ranking {
	private static final int K = 32;
	
	/**
	 * @return { new rating1, new rating2 }
	 */
	public static int[] getNewRankings(int rating1, int rating2, boolean firstWon) {
		double expected1 = 1 / (1 + Math.pow(10, (rating2 - rating1) / 400.0));
		double score1 = firstWon ? 1 : 0;
		return new int[] {
			(int) Math.round(rating1 + K * (score1 - expected1)),
			(int) Math.round(rating2 + K * ((1 - score1) - (1 - expected1)))
		};
	}
}
