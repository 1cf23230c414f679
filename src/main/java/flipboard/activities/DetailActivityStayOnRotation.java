package flipboard.activities;

/**
 * The detail reader for items opened where the screen may turn: the manifest lets it keep running
 * through a rotation instead of being recreated. It takes the same extras as DetailActivity.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
