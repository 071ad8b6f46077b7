/*
 * Drives QuizActivity: loading a quiz from its id, starting it, answering with the choice buttons
 * or letting the timer run out, and the score intent it passes to ScoreActivity. quizShown builds
 * the activity with the three extras a list row passes and returns only once start_quiz is
 * visible, the sign that the quiz data has loaded. wonKyotoTemples plays on from that point and is
 * shared with ScoreTest, which needs a score intent from a real winning game.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class QuizTest extends AppTest {

    /** Opens a quiz as a list row does, and waits for its start button. */
    static QuizActivity quizShown(int id, String name, String detail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("quiz_name", name).putExtra("quiz_id", id).putExtra("full_detail", detail);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        waitUntil(() -> quiz.findViewById(R.id.start_quiz).getVisibility() == View.VISIBLE);
        return quiz;
    }

    /** Plays the Kyoto temples quiz with both answers right: the intent of the score screen. */
    static Intent wonKyotoTemples() {
        // Choice 1 on the first question and choice 2 on the second are both right, and the intent
        // returned is the one the last answer starts.
        QuizActivity quiz = quizShown(1, "Kyoto temples", "Two questions on the temples of Kyoto.");
        quiz.findViewById(R.id.start_quiz).performClick();
        quiz.findViewById(R.id.choice_1).performClick();
        quiz.findViewById(R.id.choice_2).performClick();
        return waitForStart();
    }

    @Test
    public void aQuizLoadsStartsAndSendsItsScore() throws Exception {
        signedIn("quiz.player@example.com");
        String detail = "Two questions on Mount Fuji. A premium quiz: log in to play.";
        QuizActivity quiz = quizShown(3, "Mount Fuji", detail);
        // The detail extra is shown word for word in quizDetail.
        assertEquals(detail, text(quiz, R.id.quizDetail));

        quiz.findViewById(R.id.start_quiz).performClick();
        assertEquals("How high is Mount Fuji?", text(quiz, R.id.questionView));
        // After start the timer reads 15; choice_4 is invisible because this question fills only
        // three choice buttons.
        assertEquals("15", text(quiz, R.id.timerView));
        assertEquals("2,776 m", text(quiz, R.id.choice_1));
        assertEquals("4,776 m", text(quiz, R.id.choice_3));
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.choice_4).getVisibility());
        ImageView image = (ImageView) quiz.findViewById(R.id.urlImage);
        // The question's image is the 16 px downloaded bitmap.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        quiz.findViewById(R.id.choice_2).performClick(); // right
        assertEquals("Which kind of mountain is Mount Fuji?", text(quiz, R.id.questionView));
        // The second question is left unanswered until the timer ends the quiz, so it counts as
        // wrong and the score is 1 of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the time runs out

        Intent score = waitForStart();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        // Score and full score travel as strings; a score below full brings the "Try again!" text
        // in the coupon extra, and share_detail combines the score with the quiz name.
        assertEquals("1", score.getStringExtra("score"));
        assertEquals("2", score.getStringExtra("full_score"));
        assertEquals("You got 1/2 right. Try again!", score.getStringExtra("coupon"));
        assertEquals("I got 1/2 on the Mount Fuji quiz", score.getStringExtra("share_detail"));
        assertTrue(service.log.stream().anyMatch(line -> line.startsWith("POST endquiz")));
    }

    @Test
    public void aQuizReplyThatIsNotJsonOffersTheRefreshButton() {
        serviceAnswersAnImage();
        // The reply is an image rather than JSON, and the intent carries only quiz_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("quiz_id", 3);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        waitUntil(() -> quiz.findViewById(R.id.quiz_refresh).getVisibility() == View.VISIBLE);
        // Four more seconds pass and start_quiz stays invisible, so the quiz does not come up on
        // its own after a failed load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.start_quiz).getVisibility());
    }

    @Test
    public void aChoiceIsJudgedByItsOwnQuestionWhenTwoQuestionsShareIt() throws Exception {
        signedIn("sushi.player@example.com");
        QuizActivity quiz = quizShown(2, "Sushi basics", "Three questions on sushi.");
        quiz.findViewById(R.id.start_quiz).performClick();
        quiz.findViewById(R.id.choice_1).performClick(); // a slice of fish
        assertEquals("Nori", ((Button) quiz.findViewById(R.id.choice_3)).getText().toString()); // wrong here
        quiz.findViewById(R.id.choice_2).performClick(); // gari
        assertEquals("Nori", ((Button) quiz.findViewById(R.id.choice_1)).getText().toString()); // right here
        // "Nori" is a wrong choice on the second question but the right one on the third; a score
        // of 3 with the "You won!" coupon shows each click is judged by the question on screen.
        quiz.findViewById(R.id.choice_1).performClick();

        Intent score = waitForStart();
        assertEquals("3", score.getStringExtra("score"));
        assertTrue(score.getStringExtra("coupon").startsWith("You won! Sushi Bar Ginza"));
    }
}
