/*
 * Serializable holder for a list of InstaMode entries. Each entry pairs an enum value with a label
 * and a position, plus optional highlight, vector type and fit type. The modes list stays null
 * until setModes supplies one.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class InstaModes implements Serializable {

	private ArrayList<InstaMode> modes;

	public InstaModes(Enum mode, String label, String displayName) {

	}

	public ArrayList<InstaMode> getModes() {
		return modes;
	}

	/**
	 * Stores the list that is passed in, not a copy, so later changes the caller makes to it show
	 * through getModes.
	 */
	public void setModes(ArrayList<InstaMode> carouselmodes) {
		this.modes = carouselmodes;
	}

	public static class InstaMode implements Serializable {
		/**
		 * Typed as a raw Enum so that constants of any enum type can be stored. Callers compare it
		 * against the constants they expect or cast it.
		 */
		private Enum mode;
		private String label;
		private int position = -1;
		private boolean highlighted = false;
		/**
		 * These defaults apply whenever a constructor does not set the field. For example, the
		 * constructor that takes highlighted leaves vectorType as None and fitType as FIT.
		 */
		private VectorType vectorType = VectorType.None;
		private FIT_TYPE fitType = FIT_TYPE.FIT;

		public InstaMode(Enum mode, String label, int position, String id) {
			this.mode = mode;
			this.label = label;
			this.position = position;
		}

		/**
		 * The only constructor that sets highlighted. Every other constructor leaves it false.
		 */
		public InstaMode(Enum mode, String label, int position, String id, boolean highlighted) {
			this.mode = mode;
			this.label = label;
			this.position = position;
			this.highlighted = highlighted;
		}

		public InstaMode(Enum mode, String label, int position, String id, VectorType vecType) {
			this.mode = mode;
			this.label = label;
			this.position = position;
			vectorType = vecType;
		}

		public InstaMode(Enum mode, String label, int position, String id, VectorType vecType, FIT_TYPE fitType) {
			this.mode = mode;
			this.label = label;
			this.position = position;
			vectorType = vecType;
			this.fitType = fitType;
		}

		public int getPosition() {
			return position;
		}

		public FIT_TYPE getFitType() {
			return fitType;
		}

		public String getLabel() {
			return label;
		}

		public Enum getMode() {
			return mode;
		}

		public VectorType getVectorType() {
			return vectorType;
		}

		public boolean isHighlighted() {
			return highlighted;
		}

		public enum FIT_TYPE {
			FIT, NOT_FIT
		}

		public enum VectorType {
			Solid, Banners, Bubble, Outline, Stamps, Decals, None
		}
	}
}
