/*
 * Shows an EPUB book one page per fragment in a pager whose touch swiping is blocked, so pages
 * change only through the seek bar, the chapter list and the anteriorPagina/proximaPagina methods.
 * onCreate loads the book into the shared EpubData singleton through getFragments, builds one
 * MyFragment per page, then wires the top bar, the bottom seek bar and the slide-in option list.
 * EpubData's current page is the shared state: each navigation path here writes it, and the page
 * label and chapter label are read back from it. Font and mode choices set the static hasChange
 * flag, and the next page turn rebuilds every fragment and the adapter. A help dialog opens at
 * start until its checkbox has been saved as checked.
 */
package br.com.pelranix.leitorEpub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jornaleiro.leitor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PageViewActivity extends FragmentActivity {

    private static final String FOLDER_EPUB = "/temp/";

    /**
     * Intent extra key; getFragments reads it into decrypt, defaulting to false when absent.
     */
    public static final String DECRYPT = "DECRYPT";

    /**
     * SharedPreferences file and key that hold the help dialog's checkbox state, read by
     * isPreference and written by savePrefrence.
     */
    private static final String PREFS_NAME = "expleitor";

    private static final String EXP = "exp";

    private ViewPagerNaoPaginavel pager;

    private List<Fragment> fragments;

    private MyPageAdapter pageAdapter;

    private Spinner spIndice;

    /**
     * Static so it outlives this instance; set by font and mode picks in the list and cleared by
     * the page methods once they have rebuilt the fragments.
     */
    public static boolean hasChange = false;

    /**
     * Set false only while setSelectionPosition updates the chapter label, then restored to true.
     */
    private boolean selectionAct = true;

    private LinearLayout barraSup;

    private ImageView btnCapitulo;

    private ImageView btnFonte;

    private ImageView btnStyle;

    private LinearLayout layList;


    /**
     * Its tag, set by showList, decides what a click on an item means.
     */
    ListView listView;

    private LinearLayout llBar;

    private SeekBar seekBar;

    private TextView txBar;

    public static final String FILE_PATH = "file_path";

    private boolean decrypt;

    private TextView tvCapitulo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the views are
        // inflated without it.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setTheme(android.R.style.Theme_Holo_NoActionBar);
        }
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_page_view);

        MyDB.setContext(getBaseContext());

        this.fragments = this.getFragments();
        // Null means loading failed and the error dialog is already up; its Close button finishes
        // the activity, so the view setup below is skipped.
        if (this.fragments == null) {
            return;
        }
        this.pageAdapter = new MyPageAdapter(this.getSupportFragmentManager(), this.fragments);
        this.pager = (ViewPagerNaoPaginavel) this.findViewById(R.id.viewpager);

        this.pager.setAdapter(this.pageAdapter);
        if (!isPreference()) {
            this.showDialog();
        }
        // Swiping is disabled; pages change only through the bar and the page methods.
        this.pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // Keeps the seek bar, page label and chapter label in step with the pager; it reads
        // pager.getCurrentItem rather than the argument.
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                setBarProgress(pager.getCurrentItem());
                setSelectionPosition();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Must run before listenersBarra, which uses the buttons found here, and before
        // setCurrentItem, which can fire onPageSelected and touch the seek bar and labels.
        this.preparaBarra();
        this.listenersBarra();
        this.pager.setCurrentItem(EpubData.getInstance().getCurrentPage());
        Log.d("VALOR", EpubData.getInstance().getCurrentPage() + "");

    }

    /**
     * A tap anywhere on the dialog layout dismisses it; the checkbox saves its state on each
     * toggle, so an unchecked box re-enables the dialog.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.leitor_como_funciona);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.laydialog);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        CheckBox ckExp = (CheckBox) dialog.findViewById(R.id.ckexp);
        ckExp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean bool) {
                savePrefrence(bool);
            }
        });
        dialog.show();
    }

    public boolean getDecrypt() {
        return this.decrypt;
    }

    /**
     * Maps the current page to its chapter source through EpubData, then scans the navs for the
     * first one whose src is equal and shows its title; if none matches, the label keeps its old
     * text.
     */
    public void setSelectionPosition() {
        String page = EpubData.getInstance().getPageChapter(EpubData.getInstance().getCurrentPage());
        List<EpubData.Nav> navList = EpubData.getInstance().getNavs();
        for (int i = 0; i < navList.size(); i++) {
            EpubData.Nav nav = navList.get(i);
            if (nav.src.compareTo(page) == 0) {
                this.selectionAct = false;
                this.tvCapitulo.setText(nav.text);
                this.selectionAct = true;
                break;
            }
        }
    }

    /**
     * Only the home item does anything (closes the reader); every item is reported as handled.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Titles stay in nav order, so a list position equals a nav index, which the chapter branch of
     * the list click relies on.
     */
    public ArrayList<String> getNames(List<EpubData.Nav> navsList) {
        ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < navsList.size(); i++) {
            strings.add(navsList.get(i).text);
        }
        return strings;
    }

    private void preparaBarra() {
        this.barraSup = (LinearLayout) this.findViewById(R.id.barrasup);
        this.barraSup.setVisibility(View.INVISIBLE);
        this.btnCapitulo = (ImageView) this.findViewById(R.id.btncapitulo);
        this.btnFonte = (ImageView) this.findViewById(R.id.btnfonte);
        this.btnStyle = (ImageView) this.findViewById(R.id.btncor);
        this.layList = (LinearLayout) this.findViewById(R.id.laylist);
        this.listView = (ListView) this.findViewById(R.id.listconfig);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Tags "fonte" and "modo" store the picked string as a preference and mark pages
                // for rebuild; any other tag treats the position as a chapter index. showBarra
                // then hides the bars and the list, since they are visible whenever the list is
                // open.
                String tag = (String) listView.getTag();
                if (tag.equalsIgnoreCase("fonte")) {
                    MyPreferences.setFontLeitorPreferences((String) arg0.getItemAtPosition(position), PageViewActivity.this);
                    PageViewActivity.hasChange = true;
                    showBarra();
                } else if (tag.equalsIgnoreCase("modo")) {
                    MyPreferences.setModeLeitorPreferences((String) arg0.getItemAtPosition(position), PageViewActivity.this);
                    PageViewActivity.hasChange = true;
                    showBarra();
                } else {
        			// Converts the chapter's src to a page number, stores it as the current page,
        			// then moves the pager there.
        			EpubData.getInstance().setCurrentPage(EpubData.getInstance().getPageNumber(EpubData.getInstance().getNavs().get(position).src));
        			pager.setCurrentItem(EpubData.getInstance().getCurrentPage());
        			showBarra();
                }
            }
        });
        llBar = (LinearLayout) this.findViewById(R.id.llBarra);
        llBar.setVisibility(View.INVISIBLE);
        this.seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        // Max is count minus one so progress equals the zero-based page index: with 120 pages
        // progress runs 0 to 119 and the label shows progress + 1, up to "120/120".
        this.seekBar.setMax(EpubData.getInstance().getPageCount() - 1);

        this.seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Jumps on both drag and release so the page follows the thumb; returning false
                // lets the SeekBar still handle the touch and move its thumb.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                    pager.setCurrentItem(seekBar.getProgress(), true);
                    EpubData.getInstance().setCurrentPage(seekBar.getProgress());
                    setTextPageNumber(String.valueOf(seekBar.getProgress() + 1));
                }

                return false;
            }
        });
        this.txBar = (TextView) this.findViewById(R.id.txPag);
        this.tvCapitulo = (TextView) this.findViewById(R.id.tvcapitulo);
        // Starts the chapter label at the first chapter, only when the book has any.
        if (EpubData.getInstance().getNavs() != null && !EpubData.getInstance().getNavs().isEmpty())
            this.tvCapitulo.setText(EpubData.getInstance().getNavs().get(0).text);

    }

    /**
     * Moves the bar and label to a zero-based page and stores it as the current page.
     */
    public void setBarProgress(int position) {
        this.seekBar.setProgress(position);
        EpubData.getInstance().setCurrentPage(position);
        this.setTextPageNumber(String.valueOf(position + 1));

    }

    /**
     * Label reads "page/total", e.g. "5/120"; callers pass the page already made one-based.
     */
    private void setTextPageNumber(String pageNumber) {
        this.txBar.setText(pageNumber + "/" + String.valueOf(EpubData.getInstance().getPageCount()));
    }

    private void listenersBarra() {
        this.btnFonte.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showList(Arrays.asList(MyPreferences.fontSizes), "fonte");

            }
        });
        this.btnCapitulo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                List<EpubData.Nav> pages = EpubData.getInstance().getNavs();
                showList(new ArrayList<String>(getNames(pages)), "capitulo");
            }
        });
        this.btnStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showList(Arrays.asList(MyPreferences.getModes(PageViewActivity.this)), "modo");

            }
        });
    }

    /**
     * The list is made visible and clickable before the slide starts, and fill-after keeps it at
     * the animation's end position; the tag records which kind of list is shown for the click
     * handler.
     */
    private void showList(List<String> sizeList, String tag) {
        this.layList.setVisibility(View.VISIBLE);
        this.layList.setClickable(true);
        this.listView.setVisibility(View.VISIBLE);
        this.listView.setClickable(true);
        Animation upAnim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.slide_down_barra);
        upAnim.setFillAfter(true);
        this.layList.startAnimation(upAnim);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.item_listview, sizeList);
        this.listView.setAdapter(listAdapter);
        this.listView.setTag(tag);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Views go to GONE only when the slide-out ends, so the animation is seen before the list
     * disappears.
     */
    private void hideList() {
        Animation upOutAnim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.slide_out);
        upOutAnim.setFillAfter(true);
        upOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                layList.setVisibility(View.GONE);
                layList.setClickable(false);
                listView.setVisibility(View.GONE);
                listView.setClickable(false);
            }
        });

        this.layList.startAnimation(upOutAnim);
    }

    /**
     * Toggles on the bottom bar's visibility. Showing refreshes progress and label from EpubData,
     * since the page methods may have moved without touching the seek bar. Hiding sets the bars
     * invisible and unclickable only when the slide-down ends, and closes the list too if open.
     */
    public void showBarra() {
        if (this.llBar.getVisibility() != View.VISIBLE) {
            this.barraSup.setVisibility(View.VISIBLE);
            this.llBar.setVisibility(View.VISIBLE);
            this.llBar.setClickable(true);
            this.seekBar.setClickable(true);
            this.seekBar.setProgress(EpubData.getInstance().getCurrentPage());
            this.setTextPageNumber(String.valueOf(EpubData.getInstance().getCurrentPage() + 1));
            Animation anim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.slide_up);
            this.llBar.startAnimation(anim);
            anim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.slide_down_barra);
            this.barraSup.startAnimation(anim);
        } else {
            Animation upOutAnim = AnimationUtils.loadAnimation(PageViewActivity.this.getBaseContext(), R.anim.slide_down);

            upOutAnim.setFillAfter(true);
            upOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    llBar.setVisibility(View.INVISIBLE);
                    barraSup.setVisibility(View.INVISIBLE);
                    llBar.setClickable(false);
                    seekBar.setClickable(false);
                }
            });
            this.llBar.startAnimation(upOutAnim);

            Animation anim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.slide_out);
            this.barraSup.startAnimation(anim);
            if (this.layList.isShown())
                this.hideList();

        }

    }

    /**
     * Files are named as path + name, so path must end with a separator; a missing folder gives a
     * null list and nothing is done. Only direct entries are deleted.
     */
    private void cleanFolder(String path) {
        File folder = new File(path);
        String[] files = folder.list();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            File file = new File(path + files[i]);
            file.delete();
        }
    }

    /**
     * Not cancelable, so the only way out is Close, which also finishes the activity.
     */
    private void showDialog(String error) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Erro");

        builder.setMessage(error).setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        PageViewActivity.this.finish();
                    }

                });

        AlertDialog alerta = builder.create();

        alerta.show();

    }

    /**
     * Order matters: the temp folder is emptied before load unpacks into it, and load returns null
     * on success or an error message otherwise.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        String temppath = this.getIntent().getStringExtra("temppath");
        this.cleanFolder(temppath);
        String error = EpubData.getInstance().load(temppath, this.getIntent().getStringExtra(FILE_PATH), this);
        this.decrypt = this.getIntent().getBooleanExtra(DECRYPT, false);

        if (error != null) {
            showDialog(error);
        }
        if (error != null)
            return null;

        List<EpubData.Pag> pages = EpubData.getInstance().getPages();
        for (int i = 0; i < pages.size(); i++) {
            fList.add(new MyFragment(pages.get(i)));
        }

        return fList;

    }

    /**
     * Back closes the list first, then the bars (showBarra hides them when shown), and only then
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (this.layList.isShown()) {
            this.hideList();

        } else if (this.barraSup.isShown())
            this.showBarra();
        else
            super.onBackPressed();
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. Does nothing on page 0; from
     * page 5 it goes to 4. After a font or mode change the whole adapter is rebuilt and the jump
     * is made without animation, then the flag is cleared.
     */
    public void anteriorPagina() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (EpubData.getInstance().getCurrentPage() > 0) {

                    int currentPage = EpubData.getInstance().getCurrentPage() - 1;

                    if (hasChange) {
                        fragments = criarAdapter();
                        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
                        pager.setAdapter(pageAdapter);
                        pager.setCurrentItem(currentPage,
                                false);
                        hasChange = false;
                    } else
                        pager.setCurrentItem(currentPage, true);
                    EpubData.getInstance().setCurrentPage(currentPage);
                    setTextPageNumber(String.valueOf(currentPage + 1));
                }

            }
        });

    }

    public void proximaPagina() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Upper bound is the adapter's page count: with 120 pages, page 119 is the last
                // and nothing happens there.
                if (EpubData.getInstance().getCurrentPage() + 1 < pager.getAdapter().getCount()) {

                    int currentPage = EpubData.getInstance().getCurrentPage() + 1;

                    if (hasChange) {
                        fragments = criarAdapter();
                        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
                        pager.setAdapter(pageAdapter);
                        pager.setCurrentItem(currentPage,
                                false);
                        hasChange = false;
                    } else
                        pager.setCurrentItem(currentPage, true);
                    EpubData.getInstance().setCurrentPage(currentPage);
                    setTextPageNumber(String.valueOf(currentPage + 1));

                }
            }
        });

    }

    /**
     * Same page-to-fragment loop as getFragments but without reloading the book, so new fragments
     * pick up changed preferences.
     */
    private List<Fragment> criarAdapter() {
        List<Fragment> fList = new ArrayList<Fragment>();
        List<EpubData.Pag> pages = EpubData.getInstance().getPages();
        for (int i = 0; i < pages.size(); i++) {
            fList.add(new MyFragment(pages.get(i)));
        }

        return fList;
    }

    private void savePrefrence(boolean bool) {
        // commit writes synchronously before returning.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(EXP, bool).commit();
    }

    /**
     * Any stored entry means the file exists, and then the EXP flag is returned; an empty file
     * means the dialog was never saved and returns false.
     */
    private boolean isPreference() {
        Map<String, ?> map = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getAll();
        if (map.size() > 0)
            return (Boolean) map.get(EXP);
        else
            return false;
    }
}
