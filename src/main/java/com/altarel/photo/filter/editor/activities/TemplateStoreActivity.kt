/*
 * Hosts a store screen whose mode comes from the launching intent: for the font-store type it
 * shows only a view built by FontStoreSheet, otherwise a two-tab layout that swaps a
 * TemplateStoreFragment (tab 0) and a TemplateStoreCollectionFragment (tab 1) into the container.
 * Tab taps and TabLayout selection events both go through selectTab, which restyles every tab and
 * then calls showTab. The collection fragment becomes storeController and reports its selection
 * state back, which drives the delete panel and what back press does.
 */
package com.altarel.photo.filter.editor.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callback.FontStoreController
import app.databinding.ActivityTemplateStoreBinding
import com.google.android.material.tabs.TabLayout
import com.altarel.photo.filter.editor.R
import com.altarel.photo.filter.editor.fragments.BaseFragment
import com.altarel.photo.filter.editor.fragments.TemplateStoreCollectionFragment
import ralnonix.TemplateStoreFragment
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType
import com.altarel.photo.filter.editor.util.FontUtils
import com.altarel.photo.filter.editor.util.Utils
import ralnonix.FontStoreSheet

class TemplateStoreActivity : EditorBaseActivity() {
    private lateinit var binding: ActivityTemplateStoreBinding
    private lateinit var currentFragment: BaseFragment
    /**
     * Set only when tab 1 is shown; until then the delete button does nothing.
     */
    private var storeController: FontStoreController? = null
    /**
     * Starts at -1 so the first showTab(0) is not skipped by its guard.
     */
    private var currentTab = -1
    private var sourceKey: String? = ""
    private var optionType: OptionType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields null, which takes the tabbed branch with the tab bar hidden.
        optionType = intent.getSerializableExtra("param1") as OptionType?
        sourceKey = intent.getSerializableExtra("param2") as String?
        if (optionType == OptionType.FONT_STORE) {
            // binding stays uninitialized in this branch, which onBackPressed checks before
            // touching any view.
            setContentView(FontStoreSheet().createView(this, sourceKey))
        } else {
            binding = ActivityTemplateStoreBinding.inflate(LayoutInflater.from(this))
            setContentView(binding.root)
            // When the bar is hidden the tabs are still created and tab 0 is still shown; only
            // TEMPLATE_STICKER exposes the collection tab.
            binding.slidingTabs.visibility = if (optionType == OptionType.TEMPLATE_STICKER) View.VISIBLE else View.GONE
            createTabs()
            // The listener is attached after the tabs are added, so adding them triggers no
            // selectTab; setupTabs then applies the highlight and margins itself.
            addTabListener()
            setupTabs()
            binding.deleteButton.setOnClickListener { v: View -> onSaveClicked(this, v) }
        }
    }

    private fun onSaveClicked(activity: TemplateStoreActivity, v: View) {
        if (activity.storeController != null) {
            activity.storeController!!.deleteSelectedItems()
        }
    }

    /**
     * @param selected: selected=true if we are in selection mode
     * @param count     number of items selected
     */
    private fun onPanelToggled(activity: TemplateStoreActivity, selected: Boolean, count: Int) {
        // The visible delete container is what makes onBackPressed leave selection mode instead of
        // finishing.
        activity.binding.deleteContainer.visibility = if (selected) View.VISIBLE else View.GONE
        // The button only looks active once at least one item is chosen; its click still reaches
        // deleteSelectedItems with zero items.
        activity.binding.deleteButton.isSelected = count > 0
    }

    private fun setupTabs() {
        createStoreTab(0)
        // showTab(0) runs first, so the showTab call inside selectTab sees currentTab == 0 and
        // returns without replacing the fragment again.
        showTab(0)
        selectTab(binding.slidingTabs.getTabAt(0))
    }

    private fun showTab(index: Int) {
        // Reselecting the visible tab does not rebuild its fragment; any index other than 0 is
        // treated as the collection tab.
        if (currentTab == index) return
        if (index == 0) {
            currentTab = 0
            val tabFragment = TemplateStoreFragment()
            val bundle = Bundle().apply {
                putSerializable("param1", optionType)
                putSerializable("param2", sourceKey)
                putSerializable("param3", intent.getBooleanExtra("param3", false))
            }
            tabFragment.arguments = bundle
            showFragment(tabFragment)
        } else {
            currentTab = 1
            val storeCollectionFragment = TemplateStoreCollectionFragment()
            val bundle = Bundle().apply {
                putSerializable("param1", optionType)
                putSerializable("param2", sourceKey)
                putSerializable("SHOW_ACTION_BAR", true)
            }
            storeCollectionFragment.arguments = bundle
            // This reference stays on the collection fragment after switching back to tab 0.
            storeController = storeCollectionFragment
            storeCollectionFragment.setSelectionListener { selected, count -> onPanelToggled(this, selected, count) }
            showFragment(storeCollectionFragment)
        }
    }

    private fun addTabListener() {
        binding.slidingTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                selectTab(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                selectTab(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    private fun createTabs() {
        if (binding.slidingTabs != null) {
            val storeTab: TabLayout.Tab = binding.slidingTabs.newTab()
            val collectionTab: TabLayout.Tab = binding.slidingTabs.newTab()
            // Both tabs start with the grey, regular-weight look; selectTab later swaps in the
            // highlighted view for the chosen one.
            binding.slidingTabs.addTab(storeTab.setCustomView(createCollectionTab(0)))
            binding.slidingTabs.addTab(collectionTab.setCustomView(createCollectionTab(1)))
        }
    }

    fun showFragment(f: BaseFragment) {
        currentFragment = f
        // The class name is both the fragment tag and the back-stack name, so each fragment type
        // shares one tag.
        val tag: String = f.javaClass.name
        // An IllegalStateException from the transaction is caught and ignored; currentFragment has
        // already been set by then.
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, f, tag)
            transaction.addToBackStack(tag).commit()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * @param selection if selection = 0 create store tab else create collection tab
     */
    fun createStoreTab(selection: Int): View {
        // Builds the highlighted tab view: white text, semibold font and the selected icons; the
        // tag holds the tab index for the click handler.
        val v = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
        val tabText = v.findViewById<View>(R.id.tabText) as TextView
        val imageView = v.findViewById<View>(R.id.tabImage) as ImageView
        if (selection == 0) {
            tabText.text = getText(R.string.store)
            imageView.setImageResource(R.drawable.ic_action_store)
            tabText.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            tabText.text = getText(R.string.string_collection)
            imageView.setImageResource(R.drawable.ic_collections_selected)
            tabText.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
        v.tag = selection
        FontUtils.applyFontToViews(this, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tabText)
        v.setOnClickListener { v1: View -> onStoreTabClick(this, v1) }
        return v
    }

    /**
     * @param selection if selection = 0 create store tab else create collection tab
     */
    fun createCollectionTab(selection: Int): View {
        // Builds the unhighlighted tab view: grey text, regular font and the unselected icons,
        // with the same index tag.
        val v = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
        val tabText = v.findViewById<View>(R.id.tabText) as TextView
        val imageView = v.findViewById<View>(R.id.tabImage) as ImageView
        if (selection == 0) {
            tabText.text = getText(R.string.store)
            imageView.setImageResource(R.drawable.ic_action_store_unselected)
            tabText.setTextColor(ContextCompat.getColor(this, R.color.grey_color_pro))
        } else {
            tabText.text = getText(R.string.string_collection)
            imageView.setImageResource(R.drawable.ic_collections_unselected)
            tabText.setTextColor(ContextCompat.getColor(this, R.color.grey_color_pro))
        }
        v.tag = selection
        FontUtils.applyFontToViews(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tabText)
        v.setOnClickListener { v1: View -> onCollectionTabClick(this, v1) }
        return v
    }

    fun selectTab(tab: TabLayout.Tab?) {
        // Every tab is reset to the unhighlighted view first; only the passed tab gets the
        // highlighted one below.
        for (i in 0 until binding.slidingTabs.tabCount) {
            val currentTab = binding.slidingTabs.getTabAt(i)!!
            currentTab.setCustomView(null)
            currentTab.setCustomView(createCollectionTab(i))
            // The TabLayout's first child holds one view per tab, so child i is tab i's view.
            val baseLayout = binding.slidingTabs.getChildAt(0) as ViewGroup
            val child = baseLayout.getChildAt(i)
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            // Example, if dpToPixelsWithContext returned 56 for 28 and 80 for 40 on a
            // 1080-pixel-wide screen: width = 540 - 56 = 484 and margin = 242 - 80 = 162.
            val width: Int = Utils.getScreenWidth(this).div(2) - Utils.dpToPixelsWithContext(this,28)
            val margin = width / 2 - Utils.dpToPixelsWithContext(this, 40)
            // Tab 0 gets the margin on its left and tab 1 on its right, pushing both toward the
            // center; other indices get none.
            if (i == 0) {
                lp.setMargins(margin, 0, 0, 0)
            }
            if (i == 1) {
                lp.setMargins(0, 0, margin, 0)
            }
            binding.slidingTabs.requestLayout()
        }
        // A null tab only restyles the tabs and shows no fragment.
        if (tab != null) {
            tab.setCustomView(null)
            tab.setCustomView(createStoreTab(tab.getPosition()))
            val layoutParams = tab.view.layoutParams as ViewGroup.MarginLayoutParams
            binding.slidingTabs.requestLayout()
            showTab(tab.getPosition())
        }
    }

    override fun onBackPressed() {
        val intent: Intent
        // In font-store mode binding was never inflated, so back always finishes with
        // RESULT_CANCELED and the option type under param2.
        if (!this::binding.isInitialized) {
            intent = Intent()
            intent.putExtra("param2", optionType)
            setResult(RESULT_CANCELED, intent)
            finish()
            return
        }
        // Outside selection mode back finishes the same way; super.onBackPressed is not called, so
        // the back stack built by showFragment is not popped here.
        if (binding.deleteContainer.visibility == View.GONE) {
            intent = Intent()
            intent.putExtra("param2", optionType)
            setResult(RESULT_CANCELED, intent)
            finish()
            return
        }
        if (this::binding.isInitialized) {
            // With the panel visible, back leaves selection mode and hides the panel instead of
            // closing the screen.
            if (currentFragment is TemplateStoreCollectionFragment) {
                (currentFragment as TemplateStoreCollectionFragment).exitSelectionMode()
            }
            binding.deleteContainer.visibility = View.GONE
        }
    }

    private fun onStoreTabClick(activity: TemplateStoreActivity, v: View) {
        // The tag is the index set when the tab view was built; selecting the tab fires the
        // listener, which calls selectTab.
        val selection: Int? = v.tag as Int?
        val tab: TabLayout.Tab? = activity.binding.slidingTabs.getTabAt(selection!!)
        tab?.select()
    }


    private fun onCollectionTabClick(activity: TemplateStoreActivity, v: View) {
        val selection: Int? = v.tag as Int?
        val tab: TabLayout.Tab? = activity.binding.slidingTabs.getTabAt(selection!!)
        tab?.select()

    }
}
