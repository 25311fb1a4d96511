/*
 * Builds its screen from ManageSpaceBinding and then, during onCreate, places a
 * ManageSpaceFragment into the content frame.
 */
package com.altarel.photo.filter.editor.template.view

import android.os.Bundle
import android.view.LayoutInflater
import app.databinding.ManageSpaceBinding
import com.altarel.photo.filter.editor.R
import com.altarel.photo.filter.editor.activities.EditorBaseActivity
import com.altarel.photo.filter.editor.fragments.BaseFragment
import com.altarel.photo.filter.editor.fragments.ManageSpaceFragment

class ManageSpaceActivity : EditorBaseActivity() {
    lateinit var binding: ManageSpaceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ManageSpaceBinding.inflate(LayoutInflater.from(this), null, false)
        setContentView(binding.root)
        attachFragment(ManageSpaceFragment())
    }

    override fun attachFragment(fragment: BaseFragment) {
        // Replaces any fragment in content_frame and tags the new one with its class name so it
        // can be found by that tag; commit() schedules the change rather than running it
        // immediately.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, fragment.javaClass.name).commit()
    }
}
