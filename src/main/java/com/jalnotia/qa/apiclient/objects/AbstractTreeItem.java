/*
 * Base for the checkbox tree nodes: each subclass supplies its own context menu through getMenu.
 * It also has static factories that build the styled labels, panes and buttons the detail grids
 * are made of. The factories attach CSS style classes and ids, so their look comes from the
 * application's stylesheet.
 */
package com.jalnotia.qa.apiclient.objects;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public abstract class AbstractTreeItem extends CheckBoxTreeItem<String> {
	public abstract ContextMenu getMenu();
	public static Label getLabel(String text){
		Label myLabel = new Label(text);
		myLabel.getStyleClass().add("label");
		myLabel.setWrapText(true);
		return myLabel;
	}
	
	/**
	 * The label sits in a plain Pane, which keeps it at its preferred size at the pane's top-left
	 * instead of stretching it to the grid cell.
	 */
	public static Pane getTitleLabel(String text){
		Pane myPane =new Pane();
		Label myLabel = new Label(text);
		myLabel.getStyleClass().add("label-bright");
		myLabel.setWrapText(true);
		myLabel.setAlignment(Pos.CENTER);
		myPane.getChildren().add(myLabel);
		return myPane;
	}
	
	/**
	 * Builds a 31-pixel-high bar of the given width; setting the minimum size equal to the
	 * preferred size stops the grid from shrinking it. width is unboxed, so a null throws
	 * NullPointerException.
	 */
	public static Pane getsubTitleLabel(String text, Double width){
		Pane myPane = new Pane();
		myPane.getStyleClass().add("normalstackPane");
		myPane.setPrefSize(width, 31);
		myPane.setMinSize(width, 31);
		Label myLabel = new Label(text);
		myLabel.setPrefSize(width, 31);
		myLabel.setId("text");
		myLabel.setWrapText(true);
		myLabel.setAlignment(Pos.CENTER);
		myPane.getChildren().add(myLabel);
		return myPane;
	}
	
	public static Button getGridbutton(String text){
		Button mybtn = new Button(text);
		mybtn.getStyleClass().add("button");
		mybtn.setAlignment(Pos.CENTER);
		return mybtn;
	}
	
	/**
	 * Same sizing as getsubTitleLabel, but with the gridstackPane style class, and it prints the
	 * width to standard output.
	 */
	public static Pane getHeadingLabel(String text, Double width){
		System.out.println("Preffered width is "+ width);
		Pane myPane =new Pane();
		myPane.getStyleClass().add("gridstackPane");
		myPane.setPrefSize(width, 31);
		myPane.setMinSize(width, 31);
		Label scenetitle = new Label(text);
		scenetitle.setPrefSize(width, 31);
		scenetitle.setId("text");
		scenetitle.setWrapText(true);
		scenetitle.setAlignment(Pos.CENTER);
		myPane.getChildren().add(scenetitle);
		return myPane;
	}
}
