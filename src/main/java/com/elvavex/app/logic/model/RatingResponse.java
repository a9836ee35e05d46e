/*
 * Rating payload with two snapshots, one for the current month and one overall. Each Score holds
 * eight categories (total, likes, photos, comments and so on), and each category is a ScoreObject
 * whose score and color both arrive as strings.
 */
package com.elvavex.app.logic.model;

public class RatingResponse {

	public Meta meta;
	public Data data;

	public class Data {

		public Score ratingThisMonth;
		public Score overallRating;

		public class Score {

			public ScoreObject total;
			public ScoreObject likeCount;
			public ScoreObject photoCount;
			public ScoreObject commentCount;
			public ScoreObject siteSuggestCount;
			public ScoreObject editSuggestCount;
			public ScoreObject rateCount;
			public ScoreObject acceptedInvitationCount;

			public class ScoreObject {

				public String score;
				public String color;
			}
		}

	}
}
