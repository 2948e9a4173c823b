/*
 * Shows a swipeable sequence of help pages in a ViewFlipper, with a circle indicator kept in step
 * with the page on screen. onCreate links the flipper to the indicator. When launched with the
 * "smart" extra equal to "comofunciona", it also sets up the action bar with an up button.
 * onTouchEvent turns horizontal swipes into previous or next page moves, and the up button leads
 * to back navigation.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.viewpagerindicator.CirclePageIndicatorViewFlipper;

public class ActivityComoFunciona extends AppCompatActivity{

    public static BaseActivity act;
    TextView tvTitulo;
    ViewFlipper viewFlipper;
    CirclePageIndicatorViewFlipper cpIndicator;
    /**
     * X coordinate saved on ACTION_DOWN and compared with the ACTION_UP coordinate to tell the
     * swipe direction.
     */
    private float lastX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.como_funciona);

        viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
        cpIndicator = (CirclePageIndicatorViewFlipper)findViewById(R.id.cpIndicator);
        cpIndicator.setViewFlipper(viewFlipper);
        cpIndicator.setPageColor(getResources().getColor(R.color.azul_claro_novo));
        cpIndicator.setFillColor(getResources().getColor(R.color.cinza));
        cpIndicator.setRadius(8);


        if(getIntent() != null){
            String intentExtra = getIntent().getStringExtra("smart");
            // Icon, up button and title are set only for the "comofunciona" value; any other value
            // leaves the action bar unchanged.
            if(intentExtra.equals("comofunciona")){

            getSupportActionBar().setIcon(R.drawable.logo_nj_nav_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.comofunciona);
        }
    }


    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        // Direction comes from the two X values: down at 300 and up at 100 gives lastX > currentX,
        // a left swipe, so the next page slides in; equal values change nothing.
        switch (touchevent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastX = touchevent.getX();
                break;
            case MotionEvent.ACTION_UP:
                float currentX = touchevent.getX();

                if (lastX < currentX) {

                    // A right swipe on the first page is ignored, so the flipper does not wrap
                    // around to the end.
                    if (viewFlipper.getDisplayedChild() == 0){
                        break;}
                    viewFlipper.setInAnimation(this, R.anim.slide_in_left);
                    viewFlipper.setOutAnimation(this, R.anim.slide_out_right);


                    viewFlipper.showPrevious();
                    break;

                }

                if (lastX > currentX) {

                    // Child index 9 is treated as the last page, so a left swipe there is ignored;
                    // this number has to follow the number of pages in the layout.
                    if (viewFlipper.getDisplayedChild() == 9) {
                        break;
                    }
                    else{
                    viewFlipper.setInAnimation(this, R.anim.slide_in_right);
                        viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
                        viewFlipper.showNext();

                        break;
                    }
                }
                break;
        }


        // Runs after every event, moves included, so the indicator always matches the child the
        // flipper now shows.
        int viewFlip = viewFlipper.getDisplayedChild();
        cpIndicator.setCurrentDisplayedChild(viewFlip);
        cpIndicator.invalidate();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
