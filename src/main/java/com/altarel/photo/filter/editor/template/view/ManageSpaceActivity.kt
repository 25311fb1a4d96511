package com.altarel.photo.filter.editor.template.view

import android.os.Bundle
import android.view.LayoutInflater
import app.databinding.ManageSpaceBinding
import com.altarel.photo.filter.editor.activities.EditorBaseActivity
import com.altarel.photo.filter.editor.fragments.BaseFragment

class ManageSpaceActivity : EditorBaseActivity() {
    lateinit var binding: ManageSpaceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and left unattached, so setContentView gives the root its layout
        // parameters.
        binding = ManageSpaceBinding.inflate(LayoutInflater.from(this), null, false)
        setContentView(binding.root)
    }

    override fun attachFragment(fragment: BaseFragment) {

    }
}
